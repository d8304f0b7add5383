package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

suspend fun reportPaymentFailure9(response: Response, callback: DataCheckListener) {
    val body =  response.code
    SdkNetwork.sendWithCallback(
        body,
        callback,
        130009,
        BillingCode.getMessageByCode(130009)
    )
}
