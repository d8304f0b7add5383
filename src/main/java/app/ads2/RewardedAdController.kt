/*
 * Loads and shows an AppLovin MAX rewarded ad for one ad unit. load needs a current activity. It
 * then configures the MaxRewardedAd for the unit with a RewardedAdListener and a revenue callback,
 * and starts loading on the UI thread through loadRewardedAd. Without an activity, load resets to
 * IDLE and reports request error 30000001 with a zero value. show displays the ad only when the
 * SDK reports it ready, and otherwise reports error 10000003.
 */
package app.ads2

import app.ads.AdSdkManager
import ad.report.AdEventReporter
import ad.report.AdState
import ad.report.InterstitialAd
import StrDecryptor.StringDecoder
import app.util.Logger2
import app.util.ThreadUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class RewardedAdController : InterstitialAd() {

    /**
     * Reassigned on every load from getInstance, with its listener and revenue callback set again
     * each time.
     */
    var rewardedAd: MaxRewardedAd? = null
    var rewardEarned = false

    override fun load(unitId: String, listener: AdEventReporter?) {
        this.unitId = unitId
        this.listener = listener
        // A repeated load while pending only refreshes unitId and listener.
        if (state == AdState.LOADING) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        startTimer()
        setState(AdState.LOADING)
        loadedAt = System.currentTimeMillis()
        val activity = AdSdkManager.currentActivityRef.get()
        // The activity is only checked for presence here; show fetches it again.
        if (activity != null) {
            rewardedAd = MaxRewardedAd.getInstance(unitId)?.apply {
                setListener(RewardedAdListener(this@RewardedAdController))
                setRevenueListener { ad ->
                    reportRevenue(this@RewardedAdController, ad)
                }
            }
            ThreadUtils.runOnUiThread { loadRewardedAd(this) }
        } else {
            cancelTimer()
            // Cancelling the timer and returning to IDLE lets a later load start over.
            setState(AdState.IDLE)
            val code = AdErrorCode.fromCode(30000001)
            listener?.reportAdRequest(code.message, code.code, 0)
        }
    }

    override fun reload() {
        unitId?.let { load(it, listener) }
    }

    override fun isLoaded(): Boolean = rewardedAd?.isReady == true

    override fun show() {
        if (isLoaded()) {
            // The activity is looked up again at show time and may be null by then.
            rewardedAd?.showAd(AdSdkManager.currentActivityRef.get())
        } else {
            listener?.reportLoadError(placement, AdErrorCode.fromCode(10000003))
        }
    }

    companion object {
        fun reportRevenue(loader: RewardedAdController, maxAd: MaxAd) {
            // Unlike the native presenter, this does not notify the listener of the impression.
            loader.revenue = maxAd.revenue
            MaxSdkAdapter.logAdRevenue(maxAd)
        }

        fun loadRewardedAd(loader: RewardedAdController) {
            // Runs through ThreadUtils.runOnUiThread from load, and the listener is told right
            // after the request is issued.
            loader.rewardedAd?.loadAd()
            loader.listener?.reportAdReady()
        }
    }
}
