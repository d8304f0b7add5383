/*
 * Loads and shows LevelPlay rewarded ads for one unit id. load() rejects empty ids and in-flight
 * loads, starts the base timer, sets LOADING and, when an activity exists, creates a new
 * LevelPlayRewardedAd with a RewardedAdCallback on the UI thread. Without an activity, it cancels
 * the timer, returns to IDLE and reports error 30000001. isLoaded() asks the SDK and promotes
 * state to LOADED; show() displays on the current activity or reports 10000003.
 */
package ads.levelplay

import StrDecryptor.StringDecoder
import app.ads.AdSdkManager
import app.util.Logger2
import app.util.ThreadUtils

import ad.report.AdEventReporter
import ad.report.AdState
import ad.report.InterstitialAd

import android.app.Activity
import android.app.Application

import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class RewardedAdController : InterstitialAd() {
    var rewardedAd: LevelPlayRewardedAd? = null

    var isPending: Boolean = false
    var lastImpressionData: LevelPlayImpressionData? = null
    var auctionId: String? = null
    /**
     * Keeps impression data only when its auction id equals auctionId.
     */
    val impressionListener: LevelPlayImpressionDataListener = LevelPlayImpressionDataListener { impressionData2: LevelPlayImpressionData ->
        if (impressionData2.getAuctionId() == auctionId) {
            lastImpressionData = impressionData2
        }
    }

    override fun load(adUnitId: String, listener: AdEventReporter?) {
        this.unitId = adUnitId
        this@RewardedAdController.listener = listener
        if (adUnitId.isEmpty()) {
            Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        // A call made while a load is in flight is ignored.
        if (state == AdState.LOADING) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))

            return
        }

        startTimer()

        setState(AdState.LOADING)
        loadedAt = System.currentTimeMillis()

        val activity: Activity? = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            ThreadUtils.runOnUiThread {
                loadRewardedAd(adUnitId)
            }
        } else {
            this.cancelTimer()
            setState(AdState.IDLE)
            val errorCode: AdErrorCode = AdErrorCode.fromCode(30000001)
            if (this.listener != null) {
                this.listener!!.reportAdRequest(errorCode.message, errorCode.code, 0)
            }
        }
    }

    override fun reload() {
        unitId?.let {
            load(it, listener)
        }
    }

    override fun isLoaded(): Boolean {
        // Side effect: a ready ad sets state to LOADED, so polling readiness also updates state.
        return if (rewardedAd != null) {
            val isLoaded: Boolean = rewardedAd!!.isAdReady()
            if (isLoaded) setState(AdState.LOADED)
            isLoaded
        } else false
    }

    override fun show() {
        if (isLoaded()) {
            val application: Application? = AdSdkManager.application
            val activity: Activity? = AdSdkManager.currentActivityRef.get()
            if (activity != null) {
                rewardedAd?.showAd(activity)
            }
        } else {
            if (listener != null) {
                listener!!.reportLoadError(
                    placement,
                    AdErrorCode.fromCode(10000003)
                )
            }
        }
    }

    private fun loadRewardedAd(unitId: String) {
        // Remove-then-add keeps a single registration of the listener across reloads.
        LevelPlay.removeImpressionDataListener(impressionListener) // 确保单例
        LevelPlay.addImpressionDataListener(impressionListener)

        // Each load replaces rewardedAd with a new instance.
        rewardedAd = LevelPlayRewardedAd(unitId)
        rewardedAd!!.setListener(RewardedAdCallback(this))
        rewardedAd?.loadAd()
        // reportAdReady fires once the request is issued, not when the SDK finishes loading.
        if (listener != null) {
            listener!!.reportAdReady()
        }
    }
}
