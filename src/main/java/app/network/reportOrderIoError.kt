/*
 * Fills the PLATFORM_ERROR3 template with the exception's message under the English locale and
 * logs it with the tag through SdkNetwork.logRequest; no callback is invoked.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException
import java.util.Locale

/**
 * 网络错误调度函数
 * 处理网络错误的情况
 * 
 * @param tag 标签
 * @param exception IO异常
 */
suspend fun reportOrderIoError(tag: String, exception: IOException) {
    val errorMsg = String.format(
        Locale.ENGLISH,
        BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR3),
        exception.message
    )
    SdkNetwork.logRequest(tag, BillingCode.CODE_PLATFORM_ERROR3, errorMsg)
}
