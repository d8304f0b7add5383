/*
 * Builds a create-order request from the SDK config, device id, clock, app and SDK versions and
 * time zone, then encrypts its JSON and posts it asynchronously over the shared SdkNetwork client.
 * The caller's callback is stored on SdkNetwork before any check, so it is already set by the time
 * any logRequest call or CreateOrderCallback runs. Each failure path logs against the product id
 * with its own BillingCode and returns without sending anything.
 */
package app.network

import app.ads.AdSdkManager
import app.util.DeviceId
import app.util.JsonUtils
import app.util.Logger2
import com.google.gson.JsonSyntaxException
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.CreateOrderRequest
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import StrDecryptor.StringDecoder
import billing.CryptoUtils

/**
 * 创建订单请求提交器
 * 处理创建订单请求的构建和发送
 */
class CreateOrderSubmitter(
    private val callback: (Boolean, String, Int, String) -> Boolean,
    private val productId: String,
    private val orderType: Int) {

    suspend fun submit() {
        // Assigned before the checks, so even an early return leaves this submitter's callback on
        // the shared SdkNetwork, and a later submit overwrites it.
        SdkNetwork.callback = callback

        // 获取SDK配置信息
        val appConfig = AdSdkManager.loadSdkConfig()

        // 获取appId
        val appId = appConfig?.sdk_app_id

        // 获取deviceId
        val deviceId = DeviceId.deviceId

        // 验证appId
        if (appId.isNullOrBlank()) {
            // A missing or blank sdk_app_id stops here with CODE_PLATFORM_ERROR1 and no request is
            // made; this includes the case where loadSdkConfig returns null.
            SdkNetwork.logRequest(productId, BillingCode.CODE_PLATFORM_ERROR1, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR1))
            return
        }

        // 验证deviceId
        if (deviceId.isNullOrBlank()) {
            // A null or blank device id fails with CODE_PLATFORM_ERROR2, again before any request
            // is built.
            SdkNetwork.logRequest(productId, BillingCode.CODE_PLATFORM_ERROR2, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR2))
            return
        }

        // 获取当前时间戳（秒）
        val timeStamp = System.currentTimeMillis().div(1000).toInt()

        // 获取App版本号
        val appVersion = RequestSigner.getVersionName(AdSdkManager.application)

        // 获取SDK版本号
        val sdkVersion = EvlaLinSdk.getSDKVersionName(AdSdkManager.application)

        // 获取时区
        val timeZone = RequestSigner.getTimeZoneId()

        // 构建请求对象
        val request = CreateOrderRequest(
            appId,
            deviceId,
            orderType,
            productId,
            timeStamp,
            appVersion,
            sdkVersion,
            timeZone
        )

        // Serialization, encryption and request building all sit inside the try. A
        // JsonSyntaxException maps to CODE_PLATFORM_ERROR4, while any other exception maps to
        // CODE_PLATFORM_ERROR5, the same code used for blank JSON.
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
                SdkNetwork.httpClient.newCall(httpRequest).enqueue(CreateOrderCallback(httpRequest, productId))
                // enqueue returns at once and CreateOrderCallback handles the response later on
                // OkHttp's dispatcher thread, so on this path submit itself reports nothing.
                return
            }

            // 序列化结果为空
            SdkNetwork.logRequest(productId, BillingCode.CODE_PLATFORM_ERROR5, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR5))
        } catch (_: JsonSyntaxException) {
            // JSON异常
            SdkNetwork.logRequest(productId, BillingCode.CODE_PLATFORM_ERROR4, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR4))
        } catch (_: Exception) {
            // 其他异常
            SdkNetwork.logRequest(productId, BillingCode.CODE_PLATFORM_ERROR5, BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR5))
        }
    }
}
