/*
 * Fetches the game strategy config from the server, caches it as JSON and reloads strategies,
 * making up to three attempts with a growing pause between them. Each attempt first needs an SDK
 * app id from AdSdkManager, and it skips the fetch when the last success was under thirty minutes
 * ago. On a 200 response the config list is serialized with the shared Moshi and stored in
 * MmkvStore. StrategyLoader.lastRunAt is then stamped and StrategyLoader.loadStrategies runs.
 * StrategyLoader.inFlight is cleared once the loop ends.
 */
package app.network

import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.GameStrategyConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.util.Logger2
import app.util.MmkvStore
import app.ads.AdSdkManager

suspend fun loadStrategyConfig(gameKey: String) { var maxRetries = 3; var retryCount = 0; var success = false

        while (retryCount < maxRetries && !success) {
            try {
                // retryCount rises at the start of each attempt, so the pauses are 1 s after the
                // first attempt and 2 s after the second; none follows the third, because
                // retryCount < maxRetries is then false.
                retryCount++
                val sdkKey = AdSdkManager.loadSdkConfig()?.sdk_app_id
                // A missing or blank SDK app id ends the loop at once, with no further attempts,
                // and success stays false.
                if (sdkKey.isNullOrBlank()) {
                    Logger2.error(Logger2.TAG, StrDecryptor.StringDecoder.decode("", ""))
                    break
                }
                // 1800000 ms = 30 minutes since the last successful fetch
                if (System.currentTimeMillis() - StrategyLoader.lastRunAt < 1800000L) {
                    val str =StrDecryptor.StringDecoder.decode("", "");Logger2.debug(Logger2.TAG,str)
                    // Leaving here also skips the remaining attempts and leaves success false.
                    break
                }
                val body = mutableMapOf(
                    StrDecryptor.StringDecoder.decode("", "") to sdkKey,
                    StrDecryptor.StringDecoder.decode("", "") to gameKey
                )
                // The network call runs on the IO dispatcher, and its ApiResult is matched as
                // Success or Failure.
                when (val result = withContext(Dispatchers.IO) {
                    GameStrategyConfigFetcher(body).fetch()
                }) {
                    is ApiResult.Success -> {
                        val configData = result.data.data
                        // Only code 200 counts as success; any other code logs the server message
                        // and goes on to the next attempt.
                        if (result.data.code == 200) {
                            val str =StrDecryptor.StringDecoder.decode("", "");Logger2.debug(Logger2.TAG,"$str$configData")
                            // A null payload skips the cache write but still stamps lastRunAt and
                            // reloads strategies.
                            configData?.let {
                                // The parameterized List<GameStrategyConfig> type lets Moshi
                                // choose a list adapter despite generic erasure.
                                val type = Types.newParameterizedType(List::class.java, GameStrategyConfig::class.java)
                                val adapter = HttpClientHolder.moshi.adapter<List<GameStrategyConfig>>(type)
                                val json = adapter.toJson(it)
                                MmkvStore.putString(StrDecryptor.StringDecoder.decode("", ""), json)
                            }
                            // lastRunAt is stamped only after a 200 response, so a call within the
                            // next 30 minutes returns before fetching.
                            StrategyLoader.lastRunAt = System.currentTimeMillis()
                            StrategyLoader.loadStrategies()
                            success = true
                        } else {
                            Logger2.error(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + result.data.message)

                            if (retryCount < maxRetries) {
                                Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + retryCount + StrDecryptor.StringDecoder.decode("", ""))
                                delay(1000L * retryCount)
                            }
                        }
                    }
                    is ApiResult.Failure -> {
                        Logger2.error(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + result.exception.message)

                        if (retryCount < maxRetries) {
                            Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + retryCount + StrDecryptor.StringDecoder.decode("", ""))
                            delay(1000L * retryCount)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger2.error(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + e.message)

                if (retryCount < maxRetries) {
                    Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + retryCount + StrDecryptor.StringDecoder.decode("", ""))
                    delay(1000L * retryCount)
                }
            }
        }

        // Reached after every exit from the loop, including the early breaks.
        StrategyLoader.inFlight = false
        if (!success) {
            Logger2.error(Logger2.TAG, StrDecryptor.StringDecoder.decode("", "") + maxRetries + StrDecryptor.StringDecoder.decode("", ""))
        }
    }
