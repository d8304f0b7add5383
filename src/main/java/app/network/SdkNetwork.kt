/*
 * Holds shared network setup (one OkHttpClient, a media type and an assignable callback) plus four
 * suspend reporting helpers. Three of the helpers first log a line built from their status code
 * and key through Logger2. All four then switch to the main dispatcher to hand the event to a
 * notifier, so listeners run on the main thread. The caller stays suspended until that main-thread
 * work returns. trackPurchase then also reports a result event to AnalyticsReporter.
 */
package app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import app.util.Logger2
import app.util.AnalyticsReporter
import app.ads.IntAppendHelper
import app.ads.StringAppendAndBuild

object SdkNetwork {

    /**
     * Runs on first access of SdkNetwork, before the property initializers below, since Kotlin
     * runs them in declaration order.
     */
    init {
        // Decoded once at startup; the results are not kept.
        StrDecryptor.StringDecoder.decode("", "")
        StrDecryptor.StringDecoder.decode("", "")
        StrDecryptor.StringDecoder.decode("", "")
        StrDecryptor.StringDecoder.decode("", "")
        StrDecryptor.StringDecoder.decode("", "")
    }

    @JvmField
    var callback: ((Boolean, String, Int, String) -> Boolean)? = null

    /**
     * toMediaType throws IllegalArgumentException on malformed text, which would make the object's
     * initialization fail.
     */
    @JvmField
    val mediaType: MediaType =
        StrDecryptor.StringDecoder.decode(
            "",
            ""
        ).toMediaType()

    /**
     * One shared client lets calls reuse its connection pool. Connect, write, read and the whole
     * call are each capped at 30 seconds.
     */
    @JvmField
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .callTimeout(30L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    suspend fun logRequest(payload: String, logType: Int, purchaseKey: String) {
        Logger2.error(
            Logger2.TAG,
            StringAppendAndBuild.appendDecodedAndBuild(
                "",
                "",
                IntAppendHelper.appendDecoded("", "", StringBuilder(), logType),
                purchaseKey
            )
        )

        // A fresh CallbackNotifier is built and sent on the main thread for each call.
        withContext(Dispatchers.Main) {
            CallbackNotifier(payload, logType, purchaseKey).send()
        }
    }

    suspend fun sendWithCallback(
        logType: Int,
        callback: DataCheckListener,
        sdkKey: Int,
        purchaseKey: String
    ) {
        Logger2.error(
            Logger2.TAG,
            StringAppendAndBuild.appendDecodedAndBuild(
                "",
                "",
                IntAppendHelper.appendDecoded("", "", StringBuilder(), logType),
                purchaseKey
            )
        )

        // The raw key is logged again on its own line after the formatted one.
        Logger2.error(Logger2.TAG, purchaseKey)

        withContext(Dispatchers.Main) {
            notifyDataCheckFailure(logType, purchaseKey, callback, sdkKey)
        }
    }

    suspend fun reportUnAckFailure(logState: Int, purchaseKey: String) {
        // No logging happens here, unlike the other helpers.
        withContext(Dispatchers.Main) {
            notifyCachedUnAckPurchases(logState, purchaseKey)
        }
    }

    suspend fun trackPurchase(
        trackStatus: Int,
        trackData: String,
        trackTag: Int,
        trackTypeName: String
    ) {
        Logger2.error(
            Logger2.TAG,
            StringAppendAndBuild.appendDecodedAndBuild(
                "",
                "",
                IntAppendHelper.appendDecoded("", "", StringBuilder(), trackStatus),
                trackData
            )
        )

        withContext(Dispatchers.Main) {
            notifyAckFailure(trackStatus, trackData)
        }

        // This runs only after notifyAckFailure returns, back on the caller's dispatcher.
        AnalyticsReporter.trackResultEvent(
            trackTag,
            trackTypeName,
            trackData,
            false
        )
    }
}
