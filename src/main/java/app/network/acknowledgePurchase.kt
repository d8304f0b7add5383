/*
 * Sends the server acknowledge request for one order. It checks the SDK app id and the order
 * token, then builds an AckRequest with the time in seconds, the app and SDK version names and the
 * time zone. The request's JSON is encrypted and posted with OkHttp, and AckCallback handles the
 * reply. Each failure found before anything is sent goes to SdkNetwork.trackPurchase with status
 * -1 and its own BillingCode, and no request is made.
 */
package app.network

import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AckRequest
import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import app.util.Logger2
import app.util.JsonUtils
import app.ads.AdSdkManager
import billing.CryptoUtils

 suspend fun acknowledgePurchase(orderId: String) {
    val config = AdSdkManager.loadSdkConfig()
    val appId = config?.sdk_app_id
    // A missing config and a blank app id both end here with ACK_ERROR1.
    if (appId.isNullOrBlank()) {
        SdkNetwork.trackPurchase(-1, BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR1), BillingCode.CODE_PROPS_ACK_ERROR1, orderId)
        return
    }
    // This check runs after the app id check, so ACK_ERROR2 is reported only when the app id is
    // present and the order token is blank.
    if (orderId.isBlank()) {
        SdkNetwork.trackPurchase(-1, BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR2), BillingCode.CODE_PROPS_ACK_ERROR2, orderId)
        return
    }
    // Whole seconds, truncated; for example 12345678 ms becomes 12345.
    val ts = (System.currentTimeMillis() / 1000).toInt()
     val context = AdSdkManager.application
     val versionName = RequestSigner.getVersionName(context)
     val sdkVersionName = EvlaLinSdk.getSDKVersionName(AdSdkManager.application)
    val timeZoneId = RequestSigner.getTimeZoneId()

    val ackRequest = AckRequest(
        app_id = appId,
        purchase_token = orderId,
        ts = ts,
        ver = versionName,
        sdk_ver = sdkVersionName,
        tz = timeZoneId
    )

    try {
        val json = JsonUtils.toJson(ackRequest)
        val b=StrDecryptor.StringDecoder.decode("", "")+json
        Logger2.debug(Logger2.TAG,b)

        // A null or blank JSON gets ERROR5, the same code as an unexpected exception below.
        if (json.isNullOrBlank()) {
            SdkNetwork.trackPurchase(-1, BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR5), BillingCode.CODE_PROPS_ACK_ERROR5, orderId)
            return
        }
        // 请求体加密后发送
        CryptoUtils.encrypt(json).let {
            val body= it.toRequestBody(SdkNetwork.mediaType)
            val request=Request.Builder()
                .url(StrDecryptor.StringDecoder.decode("",""))
                .post(body).build()
            val call=SdkNetwork.httpClient.newCall(request)
            // enqueue returns at once, and AckCallback later receives the reply together with the
            // request and the order id.
            call.enqueue(AckCallback(request,orderId))
        }

    } catch (e: JsonSyntaxException) {
        // Gson syntax errors get ERROR4; any other exception thrown in the try block gets ERROR5.
        SdkNetwork.trackPurchase(-1, BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR4), BillingCode.CODE_PROPS_ACK_ERROR4, orderId)
    } catch (e: Exception) {
        SdkNetwork.trackPurchase(-1, BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR5), BillingCode.CODE_PROPS_ACK_ERROR5, orderId)
    }

}
