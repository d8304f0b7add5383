/*
 * Handles the result of LevelPlay SDK initialization and publishes it through AdController's
 * shared initState and initFailReason. On success it sets LevelPlayNetwork.initialized, logs,
 * tracks an analytics event and asks AdCache to load configs. On failure it records the code and
 * message and tracks the failure. While the shared requestCount stays below 3, it retries through
 * LevelPlayNetwork.loadAd with the same activity and ad unit id.
 */
package ads.levelplay

import android.app.Activity
import app.ads.AdCache
import app.ads.AdController
import app.util.AnalyticsReporter
import app.util.Logger2
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.evlaLin.mediation.sdk.enums.SdkInitState
import StrDecryptor.StringDecoder

class LevelPlayInitCallback(val activity: Activity, val adUnitId: String) : LevelPlayInitListener {
    override fun onInitSuccess(config: LevelPlayConfiguration) {
        AdController.initState = SdkInitState.SUCCESS
        // Clears any reason left over from an earlier failed attempt.
        AdController.initFailReason = ""
        LevelPlayNetwork.initialized = true
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        AnalyticsReporter.trackEvent(0, StringDecoder.decode("", ""), "", true)
        AdCache.loadConfigs()
    }

    override fun onInitFailed(error: LevelPlayInitError) {
        AdController.initState = SdkInitState.FAIL
        // The reason string joins decoded labels with the error code and message.
        AdController.initFailReason = StringDecoder.decode("", "") + error.errorCode + StringDecoder.decode("", "") + error.errorMessage
        AnalyticsReporter.trackEvent(error.errorCode, StringDecoder.decode("", ""), error.errorMessage, false)
        // Retry initialization up to three times, then reset the counter
        LevelPlayNetwork.requestCount++
        if (LevelPlayNetwork.requestCount < 3) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + LevelPlayNetwork.requestCount + StringDecoder.decode("", "") + error.errorMessage)
            LevelPlayNetwork.loadAd(activity, adUnitId)
        } else {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            // Trace: failures one and two push the count to 1 and 2 and retry; the third makes it
            // 3 and stops. Resetting to 0 lets a later failure sequence retry again.
            LevelPlayNetwork.requestCount = 0
        }
    }
}
