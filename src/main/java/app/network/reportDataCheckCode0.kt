package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

suspend fun reportDataCheckCode0(response: Response, callback: DataCheckListener) {
    SdkNetwork.sendWithCallback(
        response.code,
        callback,
        130006,
        BillingCode.getMessageByCode(130006)
    )
}
