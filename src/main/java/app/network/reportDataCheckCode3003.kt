package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

suspend fun reportDataCheckCode3003(response: Response, callback: DataCheckListener) {
    SdkNetwork.sendWithCallback(
        response.code,
        callback,
        130009,
        BillingCode.getMessageByCode(130009)
    )
}
