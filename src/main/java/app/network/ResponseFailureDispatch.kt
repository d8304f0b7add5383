/*
 * Logs a failed HTTP response as a platform error under the given tag.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import java.util.Locale
import okhttp3.Response

/**
 * 响应失败调度函数
 * 处理HTTP响应失败的情况
 * 
 * @param tag 标签
 * @param response HTTP响应
 */
suspend fun responseFailureDispatch(tag: String, response: Response) {
    // Puts the status code into the error template with a fixed locale, so the number does not
    // change with the device locale.
    val errorMsg = String.format(
        Locale.ENGLISH,
        BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR6),
        response.code
    )
    SdkNetwork.logRequest(tag, BillingCode.CODE_PLATFORM_ERROR6, errorMsg)
}
