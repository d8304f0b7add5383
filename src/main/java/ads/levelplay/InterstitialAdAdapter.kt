/*
 * Loads and shows a LevelPlay interstitial and reports progress through the stored
 * AdEventReporter. load checks the unit id, skips overlapping loads, starts the timer, and posts
 * loadInterstitialAd to the UI thread. That call registers the impression listener again and
 * attaches an InterstitialListener before it loads. show displays the ad on the current activity
 * only when the SDK says it is ready.
 */
package ads.levelplay

import StrDecryptor.StringDecoder
import ad.report.AdEventReporter
import ad.report.AdState
import ad.report.SplashAd
import app.ads.AdSdkManager
import app.util.Logger2
import app.util.ThreadUtils
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class InterstitialAdAdapter : SplashAd() {

    var interstitialAd: LevelPlayInterstitialAd? = null
    var auctionId: String? = null
    var impressionData: LevelPlayImpressionData? = null

    val impressionListener = LevelPlayImpressionDataListener { data ->
        onImpressionData(this, data)
    }

    companion object {
        fun onImpressionData(adapter: InterstitialAdAdapter, data: LevelPlayImpressionData) {
            // Keeps only impression data from the auction recorded in auctionId.
            if (data.auctionId == adapter.auctionId) {
                adapter.impressionData = data
            }
        }

        fun loadInterstitialAd(adapter: InterstitialAdAdapter, unitId: String) {
            // Removing before adding keeps a single registration across repeated loads.
            LevelPlay.removeImpressionDataListener(adapter.impressionListener)
            LevelPlay.addImpressionDataListener(adapter.impressionListener)

            val ad = LevelPlayInterstitialAd(unitId)
            adapter.interstitialAd = ad
            ad.setListener(InterstitialListener(adapter))
            ad.loadAd()
        }
    }

    override fun load(unitId: String, listener: AdEventReporter?) {
        this.unitId = unitId
        this.listener = listener

        if (unitId.isEmpty()) {
            Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        // Ignores a load while one is already running.
        if (state == AdState.LOADING) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }

        startTimer()
        setState(AdState.LOADING)
        loadedAt = System.currentTimeMillis()

        val activity = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            ThreadUtils.runOnUiThread {
                loadInterstitialAd(this, unitId)
            }
            // Reported as soon as the load is posted, before the SDK answers.
            listener?.reportAdReady()
        } else {
            // With no activity the load is abandoned: the timer stops, the state returns to IDLE,
            // and the failure is reported with code 30000001 and zero elapsed time.
            cancelTimer()
            setState(AdState.IDLE)
            val err = AdErrorCode.fromCode(30000001)
            listener?.reportAdRequest(err.message, err.code, 0)
        }
    }

    override fun reload() {
        unitId?.let { load(it, listener) }
    }

    override fun show() {
        // If the ad is ready but no activity exists, nothing is shown and nothing is reported.
        if (isLoaded()) {
            val activity = AdSdkManager.currentActivityRef.get()
            if (activity != null) {
                interstitialAd?.showAd(activity)
            }
        } else {
            listener?.reportLoadError(placement, AdErrorCode.fromCode(10000003))
        }
    }

    override fun isLoaded(): Boolean {
        // Readiness comes from the SDK's isAdReady; a true result also sets the state to LOADED.
        val loaded = interstitialAd != null && interstitialAd!!.isAdReady
        if (loaded) setState(AdState.LOADED)
        return loaded
    }
}
