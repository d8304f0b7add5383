/*
 * Reports a failed HTTP response as a purchase event that pairs the response status code with the
 * fixed CODE_PROPS_ACK_ERROR6 billing code and its message.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

/**
 * 响应错误上报
 */
class ResponseErrorReporter(private val response: Response, private val logTag: String) {
    suspend fun report() {
        val statusCode = response.code
        val message = BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR6)
        SdkNetwork.trackPurchase(statusCode, message, BillingCode.CODE_PROPS_ACK_ERROR6, logTag)
    }
}
