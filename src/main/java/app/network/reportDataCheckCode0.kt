/*
 * Passes the HTTP status, CONSUME_ERROR6 and that code's BillingCode message to
 * SdkNetwork.sendWithCallback for the data-check callback.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

suspend fun reportDataCheckCode0(response: Response, callback: DataCheckListener) {
    SdkNetwork.sendWithCallback(
        response.code,
        callback,
        BillingCode.CODE_CONSUME_ERROR6,
        BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR6)
    )
}
