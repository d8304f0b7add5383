/*
 * Validates the app id, fills in defaults, and builds a data-check request with device, version,
 * time and time-zone details, then encrypts its JSON and posts it asynchronously through
 * SdkNetwork's shared client. Every early failure goes straight to the DataCheckListener through
 * sendWithCallback, with -1 in place of an HTTP status because no request was made. A successful
 * send hands the listener to DataCheckCallback for the response.
 */
package app.network

import app.ads.AdSdkManager
import app.util.DeviceId
import app.util.JsonUtils
import app.util.Logger2
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.DataCheckRequest
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import StrDecryptor.StringDecoder
import billing.CryptoUtils

/**
 * 请求提交器类
 * 用于构建和发送数据检测请求
 */
class RequestSubmitter(
    private val appId: String?,
    private val callback: DataCheckListener,
    private val appKey: String,
    private val channel: String,
    private val gameType: Int,
    private val productId: String,
    private val orderNo: String?,
    private val amount: Double,
    private val currency: String,
    private val remark: String) {

    suspend fun submit() {
        // 验证appId
        if (appId.isNullOrEmpty()) {
            // A null or empty appId fails with CODE_CONSUME_ERROR1; a non-empty id passes this
            // check even if it is only whitespace.
            SdkNetwork.sendWithCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR1, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR1))
            return
        }

        // A missing device id or order number is replaced by a decoded default instead of failing,
        // so the request is still built and sent.
        val deviceId = DeviceId.deviceId ?: StringDecoder.decode("", "")
        val finalOrderNo = orderNo ?: StringDecoder.decode("", "")

        // 获取当前时间戳
        val timeStamp = System.currentTimeMillis().div(1000).toInt()

        // 获取App版本号
        val appVersion = RequestSigner.getVersionName(AdSdkManager.application)

        // 获取SDK版本号
        val sdkVersion = EvlaLinSdk.getSDKVersionName(AdSdkManager.application)

        // 获取时区
        val timeZone = RequestSigner.getTimeZoneId()

        // 构建请求对象
        val request = DataCheckRequest(
            appId,
            appKey,
            channel,
            deviceId,
            gameType,
            productId,
            finalOrderNo,
            amount,
            currency,
            remark,
            timeStamp,
            appVersion,
            sdkVersion,
            timeZone
        )

        // Serialization, encryption and request building all sit inside the try. A
        // JsonSyntaxException maps to CODE_CONSUME_ERROR3, while any other exception maps to
        // CODE_CONSUME_ERROR5, the same code used for blank JSON.
        try {
            // 序列化请求对象
            val requestJson = JsonUtils.toJson(request)

            // Logs the request JSON before it is encrypted.
            Logger2.debug(StringDecoder.decode("", "") + requestJson)

            // 检查JSON序列化结果
            if (!requestJson.isNullOrBlank()) {
                // 使用CryptoUtils加密JSON请求体
                val encryptedBody = CryptoUtils.encrypt(requestJson)

                // 构建请求
                val httpRequest = Request.Builder()
                    .url(StringDecoder.decode("", ""))
                    .post(encryptedBody.toRequestBody(SdkNetwork.mediaType))
                    .build()

                // 发送请求
                SdkNetwork.httpClient.newCall(httpRequest).enqueue(DataCheckCallback(httpRequest, callback))
                // Returns right after enqueue, so on this path the listener hears the outcome only
                // from DataCheckCallback, never from this method.
                return
            }

            // 序列化结果为空
            SdkNetwork.sendWithCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR5, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR5))
        } catch (_: JsonSyntaxException) {
            // JSON异常
            SdkNetwork.sendWithCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR3, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR3))
        } catch (_: Exception) {
            // 其他异常
            SdkNetwork.sendWithCallback(-1, callback, BillingCode.CODE_CONSUME_ERROR5, BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR5))
        }
    }
}
