/*
 * Fetches the ad strategy list in up to three attempts and caches it. Each attempt reads
 * sdk_app_id from AdSdkManager.loadSdkConfig and returns early if the last successful fetch was
 * under 30 minutes ago. Otherwise it posts the app id and key through StrategyConfigFetcher. On a
 * 200 response with data, the list goes to MmkvStore as Moshi JSON, AdSdkState reloads its
 * strategies and isReady is set, which ends FlagWaiter's polling. isFetching is cleared on the
 * throttled return and after the loop.
 */
package app.network

import app.ads.AdSdkManager
import StrDecryptor.StringDecoder
import app.util.Logger2
import app.util.MmkvStore
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 策略配置同步器
 * 负责判定是否需要拉取、重试与结果缓存。
 */
class StrategyConfigSync(private val key: String) {
    suspend fun sync() {
        var attempt = 0
        val maxRetries = 3
        var success = false
        var lastFetchTime = 0L

        while (attempt < maxRetries && !success) {
            attempt++
            try {
                val globalSdkConfig = AdSdkManager.loadSdkConfig()
                val sdkAppId = globalSdkConfig?.sdk_app_id

                // Retrying cannot supply a missing app id, so the loop ends at once and the run
                // counts as a failure.
                if (sdkAppId.isNullOrBlank()) {
                    Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
                    break
                }

                // The time is taken before the throttle check but is stored as lastRunAt only on
                // success.
                lastFetchTime = System.currentTimeMillis()
                // Fetched within the last 30 minutes: skip without reporting a failure
                if (lastFetchTime - AdSdkState.lastRunAt < 1800000L) {
                    Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
                    AdSdkState.isFetching = false
                    return
                }

                val params = mutableMapOf<String, String>(
                    StringDecoder.decode("", "") to sdkAppId,
                    StringDecoder.decode("", "") to key
                )

                val fetcher = StrategyConfigFetcher(params)
                val result = withContext(Dispatchers.IO) { fetcher.fetch() }

                when (result) {
                    is ApiResult.Success -> {
                        val wrapper = result.data
                        val config = wrapper.data
                        // A 200 body with null data counts as a failed attempt and is retried.
                        if (wrapper.code == 200 && config != null) {
                            // lastRunAt only advances here, so failed runs never open the
                            // 30-minute skip window.
                            AdSdkState.lastRunAt = lastFetchTime
                            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))

                            val type = Types.newParameterizedType(List::class.java, AdStrategyConfig::class.java)
                            val adapter = HttpClientHolder.moshi.adapter<List<AdStrategyConfig>>(type)
                            val cacheJson = adapter.toJson(config)
                            MmkvStore.putString(StringDecoder.decode("", ""), cacheJson)

                            AdSdkState.loadStrategies()

                            // isReady is set only after the cache write and loadStrategies, so
                            // FlagWaiter's polling ends only after both steps.
                            AdSdkState.isReady = true

                            success = true
                        } else {
                            Logger2.error(Logger2.TAG, StringDecoder.decode("", "") + wrapper.message)
                        }
                    }
                    is ApiResult.Failure -> {
                        Logger2.error(Logger2.TAG, StringDecoder.decode("", "") + result.exception.message)
                    }
                }

                // Back-off grows linearly, with 1 s after the first failure and 2 s after the
                // second. No wait follows the third.
                if (!success && attempt < maxRetries) {
                    Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + attempt + StringDecoder.decode("", ""))
                    delay(attempt * 1000L)
                }
            } catch (e: Exception) {
                Logger2.error(Logger2.TAG, StringDecoder.decode("", "") + e.message)
                if (attempt < maxRetries) {
                    Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + attempt + StringDecoder.decode("", ""))
                    delay(attempt * 1000L)
                }
            }
        }

        AdSdkState.isFetching = false

        if (!success) {
            // This line is also reached after the early break for a blank app id, when fewer than
            // maxRetries attempts have run.
            Logger2.error(Logger2.TAG, StringDecoder.decode("", "") + maxRetries + StringDecoder.decode("", ""))
        }
    }
}
