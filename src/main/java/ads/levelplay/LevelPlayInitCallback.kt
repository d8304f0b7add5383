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
        AdController.setInitState(SdkInitState.SUCCESS)
        AdController.setInitFailReason("")
        LevelPlayNetwork.initialized = true
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        AnalyticsReporter.trackIntEventChecked(0, StringDecoder.decode("", ""), "", true)
        AdCache.loadConfigs()
    }

    override fun onInitFailed(error: LevelPlayInitError) {
        AdController.setInitState(SdkInitState.FAIL)
        AdController.setInitFailReason(StringDecoder.decode("", "") + error.errorCode + StringDecoder.decode("", "") + error.errorMessage)
        AnalyticsReporter.trackIntEventChecked(error.errorCode, StringDecoder.decode("", ""), error.errorMessage, false)
        // Retry initialization up to three times, then reset the counter
        LevelPlayNetwork.Companion.requestCount++
        if (LevelPlayNetwork.Companion.requestCount < 3) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + LevelPlayNetwork.Companion.requestCount + StringDecoder.decode("", "") + error.errorMessage)
            LevelPlayNetwork.Companion.initialize(activity, adUnitId)
        } else {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            LevelPlayNetwork.Companion.requestCount = 0
        }
    }
}
