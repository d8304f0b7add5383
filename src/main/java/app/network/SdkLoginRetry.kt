package app.network

import android.text.TextUtils
import app.ads.AdRequestState
import app.ads.AdSdkState
import app.ads.GameSdk
import app.util.DeviceInfo
import app.util.LogHub
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * SDK登录请求
 */
suspend fun sdkLoginRetry() {
    val maxRetries = 3
    var retryCount = 0
    var success = false
    while (retryCount <= maxRetries && !success) {
        retryCount += 1
        try {
            val appId = GameSdk.AdSdkManager.loadSdkConfig()?.sdk_app_id
            if (appId.isNullOrBlank()) {
                val missingAppIdMsg = decodeString("", "")
                LogHub.Logger2.error(LogHub.Logger2.TAG, missingAppIdMsg)
                return
            }
            val reqMap = mutableMapOf<String, String>()
            reqMap.put(
                decodeString("", ""),
                appId
            )
            reqMap.put(
                decodeString("", ""),
                DeviceInfo.encode(LogHub.DeviceId.getDeviceId() ?: "")
            )
            reqMap.put(
                decodeString("", ""),
                DeviceInfo.encode(LogHub.DeviceId.getAndroidId() ?: "")
            )
            reqMap.put(
                decodeString("", ""),
                CountryCodeHelper.getNetworkCountry() ?: ""
            )
            val response = withContext(Dispatchers.IO) { requestLogin(reqMap) }
            when (response) {
                is ApiResult.Success -> {
                    val apiResponse = response.data
                    if (apiResponse.code == 200 && apiResponse.data != null) {
                        val uuId = apiResponse.data.uuid
                        val regTimestamp = apiResponse.data.reg_ts
                        val uuidKey = decodeString("", "")
                        LogHub.MmkvStore.putString(uuidKey, uuId)
                        val regTsKey = decodeString("", "")
                        LogHub.MmkvStore.putLong(regTsKey, regTimestamp)
                        val regKey1 = decodeString("", "")
                        val regKey2 = decodeString("", "")
                        val regKey3 = decodeString("", "")
                        val localTimeKey = decodeString("", "")

                        val regDate = LogHub.TimeUtil.formatEpochSeconds(regTimestamp)

                        val now = System.currentTimeMillis() / 1000
                        val regTime = LogHub.MmkvStore.getLong(localTimeKey, now)
                        val today = System.currentTimeMillis() / 1000
                        val daysDiff = ((LogHub.TimeUtil.startOfDay(today) - LogHub.TimeUtil.startOfDay(regTime)) / (24 * 60 * 60)).toInt()

                        val opNum = if (daysDiff < 0) {
                            0
                        } else {
                            daysDiff
                        }
                        LogHub.Logger2.debug(LogHub.Logger2.TAG, regKey1 + apiResponse.data + regKey2 + regDate + regKey3 + opNum)
                        AdSdkState.saveToken(uuId)
                        if (AdRequestState.inFlight) {
                            LogHub.Logger2.debug(
                                LogHub.Logger2.TAG,
                                decodeString("", "")
                            )
                        } else {
                            AdRequestState.inFlight = true
                            CoroutineScope(Dispatchers.Main).launch {
                                val strategyConfigLoader = StrategyConfigLoader(uuId)
                            }
                        }
                        GameSdk.AdSdkManager.fetchFcmToken()
                        CoroutineScope(Dispatchers.Main).launch {
                            val loginCallback = GameSdk.AdSdkManager.sdkListener
                            loginCallback?.onSdkLogin(true, apiResponse.data, null)
                        }
                        success = true

                    } else {
                        val reqErrorKey = decodeString("", "")
                        LogHub.Logger2.error(LogHub.Logger2.TAG, reqErrorKey + apiResponse.message)

                        if (retryCount < maxRetries) {
                            val retryMsgKey = decodeString("", "")
                            val retryEndKey = decodeString("", "")
                            LogHub.Logger2.debug(LogHub.Logger2.TAG, retryMsgKey + retryCount + retryEndKey)
                            delay(retryCount * 1000L)
                        } else {
                            // Out of retries: fall back to the cached uuid
                            val uuKey = decodeString("", "")
                            val userId = LogHub.MmkvStore.getString(uuKey, "")
                            if (!TextUtils.isEmpty(userId)) {
                                AdSdkState.saveToken(userId)
                                if (AdRequestState.inFlight) {
                                    LogHub.Logger2.debug(
                                        LogHub.Logger2.TAG,
                                        decodeString("", "")
                                    )
                                } else {
                                    AdRequestState.inFlight = true
                                    CoroutineScope(Dispatchers.Main).launch {
                                        val strategyConfigLoader = StrategyConfigLoader(userId)
                                    }
                                }
                                GameSdk.AdSdkManager.fetchFcmToken()
                            }
                            CoroutineScope(Dispatchers.Main).launch {
                                GameSdk.AdSdkManager.application?.let {
                                    val loginCallback = GameSdk.AdSdkManager.sdkListener
                                    loginCallback?.onSdkLogin(false, null, apiResponse.message)
                                }
                            }
                        }
                    }
                }
                is ApiResult.Failure -> {
                    val errorKey = decodeString("", "")
                    LogHub.Logger2.error(LogHub.Logger2.TAG, errorKey + response.exception.message)
                    if (retryCount < maxRetries) {
                        val retryMsgKey = decodeString("", "")
                        val retryEndKey = decodeString("", "")
                        LogHub.Logger2.debug(LogHub.Logger2.TAG, retryMsgKey + retryCount + retryEndKey)
                        delay(retryCount * 1000L)
                    } else {
                        CoroutineScope(Dispatchers.Main).launch { ResponseFailedTask(response) }
                        val uuKey = decodeString("", "")
                        val userId = LogHub.MmkvStore.getString(uuKey, "")
                        if (!TextUtils.isEmpty(userId)) {
                            AdSdkState.saveToken(userId)
                            if (AdRequestState.inFlight) {
                                LogHub.Logger2.debug(
                                    LogHub.Logger2.TAG,
                                    decodeString("", "")
                                )
                            } else {
                                AdRequestState.inFlight = true
                                CoroutineScope(Dispatchers.Main).launch {
                                    val strategyConfigLoader = StrategyConfigLoader(userId)
                                }
                            }
                            GameSdk.AdSdkManager.fetchFcmToken()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            val errorKey = decodeString("", "")
            LogHub.Logger2.error(LogHub.Logger2.TAG, errorKey + e.message)
            if (retryCount < maxRetries) {
                val retryMsgKey = decodeString("", "")
                val retryEndKey = decodeString("", "")
                LogHub.Logger2.debug(LogHub.Logger2.TAG, retryMsgKey + retryCount + retryEndKey)
                delay(retryCount * 1000L)
            } else {
                CoroutineScope(Dispatchers.Main).launch { ExceptionFailedTask(e) }
                val uuKey = decodeString("", "")
                val uuId = LogHub.MmkvStore.getString(uuKey, "")
                if (!TextUtils.isEmpty(uuId)) {
                    AdSdkState.saveToken(uuId)
                    if (AdRequestState.inFlight) {
                        LogHub.Logger2.debug(
                            LogHub.Logger2.TAG,
                            decodeString("", "")
                        )
                    } else {
                        AdRequestState.inFlight = true
                        CoroutineScope(Dispatchers.Main).launch {
                            val strategyConfigLoader = StrategyConfigLoader(uuId)
                        }
                    }
                    GameSdk.AdSdkManager.fetchFcmToken()
                }
            }
        }
    }
    if (!success) {
        val attemptKey = decodeString("", "") + maxRetries + decodeString("", "")
        LogHub.Logger2.error(LogHub.Logger2.TAG, attemptKey)
    }
}
