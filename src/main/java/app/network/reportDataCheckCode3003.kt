/*
 * Routes the HTTP status with CONSUME_ERROR9 and its BillingCode message to
 * SdkNetwork.sendWithCallback for the given callback.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

suspend fun reportDataCheckCode3003(response: Response, callback: DataCheckListener) {
    SdkNetwork.sendWithCallback(
        response.code,
        callback,
        BillingCode.CODE_CONSUME_ERROR9,
        BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR9)
    )
}
