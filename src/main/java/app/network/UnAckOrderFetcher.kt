/*
 * Builds and sends the unacknowledged-order query. It needs a device id, which is read only while
 * AdSdkManager.appAttached is true, and an sdk_app_id from the SDK config. These are packed with a
 * seconds timestamp, the app and SDK versions and the time zone into UnAckOrderRequest, which is
 * serialized to JSON, encrypted and posted asynchronously, with UnAckOrderCallback handling the
 * reply. Failed checks and exceptions from the serialize-encrypt-send steps are reported through
 * SdkNetwork.reportUnAckFailure with code -1.
 */
package app.network

import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.UnAckOrderRequest
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import app.util.Logger2
import app.util.DeviceId
import app.util.JsonUtils
import app.ads.AdSdkManager
import billing.CryptoUtils

class UnAckOrderFetcher {

    suspend fun fetch() {
        Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", ""))
        //1. 判断uid是否获取到，gaid没有获取到要使用""
        var uid = if (AdSdkManager.appAttached) {
            DeviceId.deviceId
        } else {
            Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", ""))
            ""
        }

        val loadSdkConfig = AdSdkManager.loadSdkConfig()
        val sdkAppId = loadSdkConfig?.sdk_app_id
        // An unattached app yields an empty uid, so this check stops the request in that case too,
        // as well as when the device id itself is null or blank.
        if (uid.isNullOrBlank()) {
            SdkNetwork.reportUnAckFailure(-1, StrDecryptor.StringDecoder.decode("", ""))
            return
        }
        if (sdkAppId.isNullOrBlank()) {
            SdkNetwork.reportUnAckFailure(-1, StrDecryptor.StringDecoder.decode("", ""))
            return
        }
        //3 timstamp 秒
        val nowSecond = System.currentTimeMillis() / 1000
        // Dividing by 1000 gives whole seconds: for example, 1700000000123 ms becomes 1700000000,
        // which toInt keeps unchanged because it is below Int.MAX_VALUE.
        val nowTimestamp: Int = nowSecond.toInt()
        //4 gamver
        val appVersion = RequestSigner.getVersionName(AdSdkManager.application)
        //5 sdkver
        val sdkVersion = EvlaLinSdk.getSDKVersionName(AdSdkManager.application)
        //6 timzone
        val timeZoneId = RequestSigner.getTimeZoneId()

        val unAckRequest = UnAckOrderRequest(
            app_id = sdkAppId,
            gaid = uid,
            ts = nowTimestamp,
            ver = appVersion,
            sdk_ver = sdkVersion,
            tz = timeZoneId
        )
        try {
            val json = JsonUtils.toJson(unAckRequest)
            Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + json)

            if (json.isNullOrBlank()) {
                SdkNetwork.reportUnAckFailure(-1, StrDecryptor.StringDecoder.decode("", ""))
                return
            }
            val encrypt = CryptoUtils.encrypt(json)

            Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + encrypt)

            // The encrypted string, not the plain JSON, becomes the body, sent with
            // SdkNetwork.mediaType.
            val requestBody = encrypt.toRequestBody(SdkNetwork.mediaType)

            val request = Request.Builder().url(StrDecryptor.StringDecoder.decode("", ""))
                .post(requestBody).build()
            // enqueue returns at once, and UnAckOrderCallback receives the request so it can
            // resend it.
            SdkNetwork.httpClient.newCall(request).enqueue(UnAckOrderCallback(request))
        } catch (e: JsonSyntaxException) {
            SdkNetwork.reportUnAckFailure(-1, StrDecryptor.StringDecoder.decode("", ""))
        } catch (e: Exception) {
            SdkNetwork.reportUnAckFailure(-1, StrDecryptor.StringDecoder.decode("", "") + e.message)
        }
    }
}
