/*
 * Logs the SDK in against the server, making up to three attempts. Each attempt builds a request
 * from the configured app id and device identifiers, then fetches the login result on the IO
 * dispatcher. A valid response stores the uuid and registration time and saves the token. It then
 * starts strategy loading, guarded by the shared StrategyLoader.inFlight flag, and notifies the
 * SDK listener on the main thread. When the last attempt fails, the uuid cached by an earlier
 * login in MmkvStore is used instead.
 */
package app.network

import android.text.TextUtils
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import StrDecryptor.StringDecoder.decode as decodeString
import app.util.Logger2
import app.util.MmkvStore
import app.util.DeviceId
import app.util.TimeUtil
import app.ads.AdSdkManager

/**
 * SDK登录请求
 */
suspend fun sdkLoginRetry() {
    // The wait before a retry is retryCount seconds: 1s after the first failed attempt, 2s after
    // the second, and none after the third, because no retry follows it.
    val maxRetries = 3
    var retryCount = 0
    var success = false
    // Only a valid server response sets success. Every other branch either sleeps and loops or, on
    // the third attempt, runs the fallback and lets the loop condition end it.
    while (retryCount < maxRetries && !success) {
        retryCount += 1
        try {
            // A missing or blank app id ends the function at once, with no retry and without the
            // summary error logged after the loop.
            val appId = AdSdkManager.loadSdkConfig()?.sdk_app_id
            if (appId.isNullOrBlank()) {
                val missingAppIdMsg = decodeString("", "")
                Logger2.error(Logger2.TAG, missingAppIdMsg)
                return
            }
            // Null device ids are replaced by an empty value before Base64 encoding, so all four
            // keys are always present in the request.
            val reqMap = mutableMapOf<String, String>()
            reqMap.put(
                decodeString("", ""),
                appId
            )
            reqMap.put(
                decodeString("", ""),
                RequestSigner.base64Encode(DeviceId.deviceId ?: "")
            )
            reqMap.put(
                decodeString("", ""),
                RequestSigner.base64Encode(DeviceId.androidId ?: "")
            )
            reqMap.put(
                decodeString("", ""),
                CountryCodeHelper.getNetworkCountry() ?: ""
            )
            // The network call runs on the IO dispatcher and suspends this coroutine until it
            // returns.
            val response = withContext(Dispatchers.IO) { fetchUserLogin(reqMap) }
            when (response) {
                is ApiResult.Success -> {
                    val apiResponse = response.data
                    // A Success result still needs code 200 and non-null data. Any other code goes
                    // down the same retry-then-fallback path as a transport failure.
                    if (apiResponse.code == 200 && apiResponse.data != null) {
                        val uuId = apiResponse.data.uuid
                        val regTimestamp = apiResponse.data.reg_ts
                        val uuidKey = decodeString("", "")
                        // These stored values are what the fallback branches read back when a
                        // later login exhausts its attempts.
                        MmkvStore.putString(uuidKey, uuId)
                        val regTsKey = decodeString("", "")
                        MmkvStore.putLong(regTsKey, regTimestamp)
                        val regKey1 = decodeString("", "")
                        val regKey2 = decodeString("", "")
                        val regKey3 = decodeString("", "")
                        val localTimeKey = decodeString("", "")

                        val regDate = TimeUtil.formatEpochSeconds(regTimestamp)

                        val now = System.currentTimeMillis() / 1000
                        // With nothing stored under localTimeKey the default is now, so the day
                        // difference comes out as 0.
                        val regTime = MmkvStore.getLong(localTimeKey, now)
                        val today = System.currentTimeMillis() / 1000
                        // The 86400 divisor treats both startOfDay results as seconds. If the two
                        // results are 172800 apart, daysDiff is 2.
                        val daysDiff = ((TimeUtil.startOfDay(today) - TimeUtil.startOfDay(regTime)) / (24 * 60 * 60)).toInt()

                        // A stored time later than today gives a negative difference, which is
                        // clamped to 0.
                        val opNum = if (daysDiff < 0) {
                            0
                        } else {
                            daysDiff
                        }
                        Logger2.debug(Logger2.TAG, regKey1 + apiResponse.data + regKey2 + regDate + regKey3 + opNum)
                        AdSdkState.saveToken(uuId)
                        // The flag is set to true before the launch, so another path checking it
                        // afterwards logs and skips instead of starting a second strategy load.
                        if (StrategyLoader.inFlight) {
                            Logger2.debug(
                                Logger2.TAG,
                                decodeString("", "")
                            )
                        } else {
                            StrategyLoader.inFlight = true
                            CoroutineScope(Dispatchers.Main).launch {
                                loadStrategyConfig(uuId)
                            }
                        }
                        AdSdkManager.fetchFcmToken()
                        // The listener is read inside the main-thread coroutine, and a null
                        // listener simply skips the callback.
                        CoroutineScope(Dispatchers.Main).launch {
                            val loginCallback = AdSdkManager.sdkListener
                            loginCallback?.onSdkLogin(true, apiResponse.data, "")
                        }
                        success = true

                    } else {
                        val reqErrorKey = decodeString("", "")
                        Logger2.error(Logger2.TAG, reqErrorKey + apiResponse.message)

                        // While attempts remain, this only logs and waits. The cached-uuid
                        // fallback runs only on the third attempt.
                        if (retryCount < maxRetries) {
                            val retryMsgKey = decodeString("", "")
                            val retryEndKey = decodeString("", "")
                            Logger2.debug(Logger2.TAG, retryMsgKey + retryCount + retryEndKey)
                            delay(retryCount * 1000L)
                        } else {
                            // Out of retries: fall back to the cached uuid
                            val uuKey = decodeString("", "")
                            // An empty cached uuid means no fallback token or strategy load, but
                            // the listener is still told the login failed.
                            val userId = MmkvStore.getString(uuKey, "")
                            if (!TextUtils.isEmpty(userId)) {
                                AdSdkState.saveToken(userId)
                                if (StrategyLoader.inFlight) {
                                    Logger2.debug(
                                        Logger2.TAG,
                                        decodeString("", "")
                                    )
                                } else {
                                    StrategyLoader.inFlight = true
                                    CoroutineScope(Dispatchers.Main).launch {
                                        loadStrategyConfig(userId)
                                    }
                                }
                                AdSdkManager.fetchFcmToken()
                            }
                            // The failure callback carries the server's message and fires only
                            // when AdSdkManager.application is set.
                            CoroutineScope(Dispatchers.Main).launch {
                                AdSdkManager.application?.let {
                                    val loginCallback = AdSdkManager.sdkListener
                                    loginCallback?.onSdkLogin(false, null, apiResponse.message)
                                }
                            }
                        }
                    }
                }
                is ApiResult.Failure -> {
                    val errorKey = decodeString("", "")
                    Logger2.error(Logger2.TAG, errorKey + response.exception.message)
                    // A transport failure follows the same backoff as a non-200 response.
                    if (retryCount < maxRetries) {
                        val retryMsgKey = decodeString("", "")
                        val retryEndKey = decodeString("", "")
                        Logger2.debug(Logger2.TAG, retryMsgKey + retryCount + retryEndKey)
                        delay(retryCount * 1000L)
                    } else {
                        // The failure handler is launched on the main thread and not awaited, so
                        // the fallback below runs right away. This path does not call onSdkLogin
                        // directly.
                        CoroutineScope(Dispatchers.Main).launch { LoginFailureHandler(response).handle() }
                        val uuKey = decodeString("", "")
                        val userId = MmkvStore.getString(uuKey, "")
                        if (!TextUtils.isEmpty(userId)) {
                            AdSdkState.saveToken(userId)
                            if (StrategyLoader.inFlight) {
                                Logger2.debug(
                                    Logger2.TAG,
                                    decodeString("", "")
                                )
                            } else {
                                StrategyLoader.inFlight = true
                                CoroutineScope(Dispatchers.Main).launch {
                                    loadStrategyConfig(userId)
                                }
                            }
                            AdSdkManager.fetchFcmToken()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception thrown during the attempt counts as a used attempt and gets the same
            // backoff. This includes errors from building the request, storing results or starting
            // follow-up work.
            val errorKey = decodeString("", "")
            Logger2.error(Logger2.TAG, errorKey + e.message)
            if (retryCount < maxRetries) {
                val retryMsgKey = decodeString("", "")
                val retryEndKey = decodeString("", "")
                Logger2.debug(Logger2.TAG, retryMsgKey + retryCount + retryEndKey)
                delay(retryCount * 1000L)
            } else {
                // As with Failure, the exception handler runs on the main thread while the
                // cached-uuid fallback continues here.
                CoroutineScope(Dispatchers.Main).launch { LoginExceptionHandler(e).handle() }
                val uuKey = decodeString("", "")
                val uuId = MmkvStore.getString(uuKey, "")
                if (!TextUtils.isEmpty(uuId)) {
                    AdSdkState.saveToken(uuId)
                    if (StrategyLoader.inFlight) {
                        Logger2.debug(
                            Logger2.TAG,
                            decodeString("", "")
                        )
                    } else {
                        StrategyLoader.inFlight = true
                        CoroutineScope(Dispatchers.Main).launch {
                            loadStrategyConfig(uuId)
                        }
                    }
                    AdSdkManager.fetchFcmToken()
                }
            }
        }
    }
    // This is reached after three attempts without a valid response, but not after the early
    // return for a missing app id.
    if (!success) {
        val attemptKey = decodeString("", "") + maxRetries + decodeString("", "")
        Logger2.error(Logger2.TAG, attemptKey)
    }
}
