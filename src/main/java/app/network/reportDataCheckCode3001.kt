/*
 * Looks up the CONSUME_ERROR7 message in BillingCode and sends it, with that code and the response
 * status, through SdkNetwork.sendWithCallback.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

/**
 * 数据校验结果码3001的调度函数
 * 将HTTP状态码和错误信息交给回调
 * 
 * @param response HTTP响应
 * @param callback 回调函数
 */
suspend fun reportDataCheckCode3001(response: Response, callback: DataCheckListener) {
    val errorMsg = BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR7)
    SdkNetwork.sendWithCallback(response.code, callback, BillingCode.CODE_CONSUME_ERROR7, errorMsg)
}
