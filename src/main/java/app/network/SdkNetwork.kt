package app.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import app.util.Logger2
import app.util.AnalyticsReporter

object SdkNetwork {

    init {
        // Decoded once at startup; the results are not kept.
        StrDecryptor.StringDecoder.decode("", "")
        StrDecryptor.StringDecoder.decode("", "")
        StrDecryptor.StringDecoder.decode("", "")
        StrDecryptor.StringDecoder.decode("", "")
        StrDecryptor.StringDecoder.decode("", "")
    }

    @JvmField
    var callback: ((Any?, Any?, Any?, Any?) -> Any?)? = null

    @JvmField
    val mediaType: MediaType =
        StrDecryptor.StringDecoder.decode(
            "",
            ""
        ).toMediaType()

    @JvmField
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .callTimeout(30L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    private val requestHandler
        get() = LogHub.AdRequestDispatchManager.requestHandler

    suspend fun logRequest(payload: String, logType: Int, purchaseKey: String) {
        Logger2.error(
            Logger2.TAG,
            GameSdk.MessageBuilder.appendDecodedAndBuild(
                "",
                "",
                GameSdk.MessageAppender.appendDecoded("", "", StringBuilder(), logType),
                purchaseKey
            )
        )

        withContext(Dispatchers.Main) {
            requestHandler?.requestLog(payload, logType, purchaseKey) { _ -> }
        }
    }

    suspend fun sendWithCallback(
        logType: Int,
        callback: (String?, String?, Boolean, String) -> Unit,
        sdkKey: Int,
        purchaseKey: String
    ) {
        Logger2.error(
            Logger2.TAG,
            GameSdk.MessageBuilder.appendDecodedAndBuild(
                "",
                "",
                GameSdk.MessageAppender.appendDecoded("", "", StringBuilder(), logType),
                purchaseKey
            )
        )

        Logger2.error(Logger2.TAG, purchaseKey)

        withContext(Dispatchers.Main) {
            requestHandler?.requestSend(purchaseKey, sdkKey, logType, callback)
        }
    }

    suspend fun fetchUnAckPurchases(logState: Int, purchaseKey: String) {
        withContext(Dispatchers.Main) {
            unAckPurchaseFetcher(logState, purchaseKey)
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
            GameSdk.MessageBuilder.appendDecodedAndBuild(
                "",
                "",
                GameSdk.MessageAppender.appendDecoded("", "", StringBuilder(), trackStatus),
                trackData
            )
        )

        withContext(Dispatchers.Main) {
            requestHandler?.requestTrack(trackData, trackStatus)
        }

        AnalyticsReporter.trackIntBooleanEvent(
            trackTag,
            trackTypeName,
            trackData,
            false
        )
    }
}
