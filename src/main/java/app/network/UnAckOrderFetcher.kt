package app.network

import app.ads.GameSdk
import app.util.LogHub
import billing.PurchaseStore
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.UnAckOrderRequest
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class UnAckOrderFetcher {

    suspend fun fetch() {
        val application = GameSdk.AdSdkManager.application
        LogHub.Logger2.debug(LogHub.Logger2.TAG, StrDecryptor.StringDecoder.decode("", ""))
        //1. 判断uid是否获取到，gaid没有获取到要使用""
        var uid = if (GameSdk.AdSdkManager.isAppAttached) {
            LogHub.DeviceId.getDeviceId()
        } else {
            LogHub.Logger2.debug(LogHub.Logger2.TAG, StrDecryptor.StringDecoder.decode("", ""))
            ""
        }

        val loadSdkConfig = GameSdk.AdSdkManager.loadSdkConfig()
        val sdkAppId = loadSdkConfig?.sdk_app_id
        if (uid.isNullOrBlank()) {
            SdkNetwork.logRequest(-1, StrDecryptor.StringDecoder.decode("", ""))
            return
        }
        if (sdkAppId.isNullOrBlank()) {
            SdkNetwork.logRequest(-1, StrDecryptor.StringDecoder.decode("", ""))
            return
        }
        //3 timstamp 秒
        val nowSecond = System.currentTimeMillis() / 1000
        val nowTimestamp: Int = nowSecond.toInt()
        //4 gamver
        val sdkVerName = RequestSigner.getVersionName(GameSdk.AdSdkManager.getApplication())
        //5 sdkver
        val sDKVersionName = EvlaLinSdk.getSDKVersionName(GameSdk.AdSdkManager.getApplication())
        //6 timzone
        val timeZoneId = RequestSigner.getTimeZoneId()

        val unAckRequest = UnAckOrderRequest(
            sdk_app_id = sdkAppId,
            uid = uid,
            timestamp = nowTimestamp,
            gamever = sdkVerName,
            sdkver = sDKVersionName,
            timzone = timeZoneId
        )
        try {
            val json = LogHub.JsonUtils.toJson(unAckRequest)
            LogHub.Logger2.debug(LogHub.Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + json)

            if (json.isNullOrBlank()) {
                SdkNetwork.logRequest(-1, StrDecryptor.StringDecoder.decode("", ""))
                return
            }
            val encrypt = PurchaseStore.CryptoUtils.encrypt(json)

            LogHub.Logger2.debug(LogHub.Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + encrypt)

            val requestBody = encrypt.toRequestBody(SdkNetwork.mediaType)

            val request = Request.Builder().url(StrDecryptor.StringDecoder.decode("", ""))
                .post(requestBody).build()
            SdkNetwork.httpClient.newCall(request).enqueue(UnAckOrderCallback(request))
        } catch (e: JsonSyntaxException) {
            SdkNetwork.logRequest(-1, StrDecryptor.StringDecoder.decode("", ""))
        } catch (e: Exception) {
            SdkNetwork.logRequest(-1, StrDecryptor.StringDecoder.decode("", "") + e.message)
        }
    }
}
