/*
 * Reports a failed okhttp Response as CODE_CONSUME_ERROR4 through SdkNetwork.sendWithCallback,
 * with the HTTP status code filled into that code's message template.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response
import java.util.Locale

/**
 * HTTP 错误响应处理器
 *
 * 将响应码回调给调用端。
 */
class ResponseErrorHandler(
    private val response: Response,
    private val callback: DataCheckListener
) {
    suspend fun handle() {
        SdkNetwork.sendWithCallback(
            response.code,
            callback,
            BillingCode.CODE_CONSUME_ERROR4,
            String.format(Locale.ENGLISH, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR4), response.code)
        )
    }
}
