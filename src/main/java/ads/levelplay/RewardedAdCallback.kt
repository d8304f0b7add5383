/*
 * Turns LevelPlay rewarded-ad callbacks into state changes on a RewardedAdController and reports
 * to its optional listener. Each handler that ends a load or show phase cancels the controller's
 * timer first, and failures return the state to IDLE. The callbacks share data through the
 * controller: revenue set on display is reused by the click and reward reports, loadedAt is the
 * start point for load timings, and isPending, set by a reward and cleared on display, decides how
 * a close is reported.
 */
package ads.levelplay

import StrDecryptor.StringDecoder
import ad.report.AdLoader
import ad.report.AdState
import app.util.Logger2

import android.os.Handler
import android.os.Looper

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class RewardedAdCallback(val adState: RewardedAdController) : LevelPlayRewardedAdListener {

    companion object {
        @JvmStatic
        fun notifyDelayedClose(controller: RewardedAdController) {
            // isPending is read when this runs, not when the close happened, so a reward delivered
            // before the delayed post fires is reported as true.
            controller.listener?.reportAdDismissed(controller.placement, controller.isPending)
        }
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        // Reports the revenue stored at display time rather than any value from this click's
        // adInfo.
        adState.listener?.reportRevenue(adState.placement, adInfo.adNetwork, adState.revenue)
    }

    override fun onAdClosed(adInfo: LevelPlayAdInfo) {
        adState.cancelTimer()
        if (adState.isPending) {
            adState.listener?.reportAdDismissed(adState.placement, true)
        } else {
            // With no reward seen yet, the dismissal is posted to the main thread 300 ms later,
            // giving a late onAdRewarded time to set isPending first.
            Handler(Looper.getMainLooper()).postDelayed({ notifyDelayedClose(adState) }, 300L)
        }
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
        adState.cancelTimer()
        adState.setState(AdState.IDLE)
        // Code 10000001 wraps the ad unit id, error code and message, joined by decoded
        // separators.
        adState.listener?.reportLoadError(adState.placement,
            AdErrorCode.create(10000001,
                StringDecoder.decode("", "")
                        + error.adUnitId
                        + StringDecoder.decode("", "")
                        + error.errorCode
                        + StringDecoder.decode("", "")
                        + error.errorMessage
                        + ""))
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        val impression = adState.lastImpressionData
        // Impression-level revenue wins when present; otherwise the display callback's own revenue
        // is used.
        adState.revenue = impression?.revenue ?: adInfo.revenue
        adState.isPending = false
        adState.cancelTimer()
        adState.listener?.reportAdShown(adState.placement, adInfo.adNetwork, adState.revenue)
        // loadedAt is overwritten here, so later load-time reports measure from this display.
        adState.loadedAt = System.currentTimeMillis()
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        adState.cancelTimer()
        adState.setState(AdState.IDLE)
        adState.listener?.reportAdRequest(error.errorMessage, error.errorCode,
            AdLoader.toSeconds(System.currentTimeMillis() - adState.loadedAt))
    }

    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        adState.auctionId = adInfo.auctionId
        adState.cancelTimer()
        adState.setState(AdState.LOADED)
        var revenue = adInfo.revenue
        // For one network only, a zero revenue is raised before it becomes the eCPM: 0.0 becomes
        // 0.1, while 0.0 from any other network stays 0.0.
        if (StringDecoder.decode("", "") == adInfo.adNetwork && revenue == 0.0) {
            revenue = 0.1
        }
        adState.ecpm = revenue
        adState.listener?.reportAdStart(adInfo.adNetwork,
            AdLoader.toSeconds(System.currentTimeMillis() - adState.loadedAt))
    }

    override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
        val tag = StringDecoder.decode("", "")
        Logger2.debug(Logger2.TAG, tag)
        // Marks the reward as granted, so a following onAdClosed reports the dismissal at once
        // with true.
        adState.isPending = true
        adState.listener?.reportRewarded(adState.placement, adInfo.adNetwork, adState.revenue)
    }

    override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
        // No-op
    }
}
