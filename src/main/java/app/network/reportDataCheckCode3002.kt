package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response

suspend fun reportDataCheckCode3002(response: Response, callback: DataCheckListener) {
    SdkNetwork.sendWithCallback(
        response.code,
        callback,
        130008,
        BillingCode.getMessageByCode(130008)
    )
}
