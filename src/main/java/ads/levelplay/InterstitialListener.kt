/*
 * Turns LevelPlay interstitial callbacks into state changes on the owning InterstitialAdAdapter
 * and into reports to that adapter's listener. Close, display failure and load failure each cancel
 * the adapter's timer and return it to IDLE so it can be loaded again. A successful load records
 * the auction id and eCPM and moves the adapter to LOADED. Load outcomes report time elapsed since
 * the adapter's loadedAt. Display stores the revenue that later click reports reuse.
 */
package ads.levelplay

import StrDecryptor.StringDecoder
import ad.report.AdLoader
import ad.report.AdState
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class InterstitialListener(
    val adUnit: InterstitialAdAdapter
) : LevelPlayInterstitialAdListener {

    override fun onAdClicked(info: LevelPlayAdInfo) {
        // Clicks report the revenue stored on the adapter by onAdDisplayed, not a value from this
        // callback, so a click reports whatever adUnit.revenue currently holds.
        adUnit.listener?.reportRevenue(
            adUnit.placement,
            info.adNetwork,
            adUnit.revenue
        )
    }

    override fun onAdClosed(info: LevelPlayAdInfo) {
        adUnit.cancelTimer()
        adUnit.setState(AdState.IDLE)
        val adListener = adUnit.listener
        if (adListener != null) {
            adListener.reportAdDismissed(adUnit.placement, true)
        }
    }

    override fun onAdDisplayFailed(error: LevelPlayAdError, info: LevelPlayAdInfo) {
        adUnit.cancelTimer()
        adUnit.setState(AdState.IDLE)
        val adListener = adUnit.listener
        if (adListener != null) {
            // A display failure goes through reportLoadError with the fixed code 10000001. Its
            // message joins the ad unit id, the error code and the error message.
            adListener.reportLoadError(
                adUnit.placement,
                AdErrorCode.create(
                    10000001,
                    StringDecoder.decode("", "") +
                            error.adUnitId +
                            StringDecoder.decode("", "") +
                            error.errorCode +
                            StringDecoder.decode("", "") +
                            error.errorMessage +
                            ""
                )
            )
        }
    }

    override fun onAdDisplayed(info: LevelPlayAdInfo) {
        // Impression-level revenue, when the adapter holds impression data, takes precedence over
        // the revenue carried by the callback.
        adUnit.revenue = adUnit.impressionData?.revenue ?: info.revenue
        adUnit.cancelTimer()
        val adListener = adUnit.listener
        if (adListener != null) {
            adListener.reportAdShown(adUnit.placement, info.adNetwork, adUnit.revenue)
        }
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        adUnit.cancelTimer()
        adUnit.setState(AdState.IDLE)
        val adListener = adUnit.listener
        if (adListener != null) {
            val errorCode = error.errorCode
            val errorMessage = error.errorMessage
            // Latency is measured from the adapter's loadedAt, so the reported seconds are only
            // meaningful if loadedAt was stamped when this load began.
            val delta = System.currentTimeMillis() - adUnit.loadedAt
            adListener.reportAdRequest(errorMessage, errorCode, AdLoader.toSeconds(delta))
        }
    }

    override fun onAdLoaded(info: LevelPlayAdInfo) {
        adUnit.auctionId = info.auctionId
        adUnit.cancelTimer()
        var adValue = info.revenue
        // 特定广告网络收益为 0 时按 0.1 计
        if (
            StringDecoder.decode("", "") == info.adNetwork &&
            0.0 == adValue
        ) {
            adValue = 0.1
        }
        // The eCPM is stored before the state becomes LOADED, so anything reacting to LOADED
        // already sees the adjusted value.
        adUnit.ecpm = adValue
        adUnit.setState(AdState.LOADED)
        val adListener = adUnit.listener
        if (adListener != null) {
            val delta = System.currentTimeMillis() - adUnit.loadedAt
            adListener.reportAdStart(info.adNetwork, AdLoader.toSeconds(delta))
        }
    }

    /**
     * Info updates are ignored, so the auction id and eCPM keep the values captured in onAdLoaded.
     */
    override fun onAdInfoChanged(info: LevelPlayAdInfo) {}
}
