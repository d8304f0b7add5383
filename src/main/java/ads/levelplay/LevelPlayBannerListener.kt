/*
 * Turns LevelPlay banner callbacks into updates on the owning BannerAdAdapter and reports to an
 * optional AdEventReporter. A successful load marks the adapter loaded, calls cancelTimer(), sets
 * LOADED, records auction id, ecpm and load time, then calls show(). A load failure, display
 * failure or leaving the app clears adLoaded and returns it to IDLE. Display and click reports
 * both use owner.revenue, which only onAdDisplayed sets here. Expand and collapse events are
 * ignored.
 */
package ads.levelplay

import ad.report.AdEventReporter
import ad.report.AdState
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import StrDecryptor.StringDecoder

class LevelPlayBannerListener(val owner: BannerAdAdapter, val listener: AdEventReporter?) : LevelPlayBannerAdViewListener {
    override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
        owner.auctionId = adInfo.auctionId
        owner.adLoaded = true
        owner.cancelTimer()
        owner.setState(AdState.LOADED)
        val netRev = adInfo.revenue
        // A zero revenue from the matching network is replaced by a 0.1 floor
        owner.ecpm = if (StringDecoder.decode("", "") == adInfo.adNetwork && 0.0 == netRev) 0.1 else netRev
        // Elapsed time is reported as 0 here, while the AppLovin listener passes seconds measured
        // from loadedAt.
        listener?.let { l -> l.reportAdStart(adInfo.adNetwork, 0) }
        owner.loadedAt = System.currentTimeMillis()
        owner.show()
    }

    override fun onAdLoadFailed(error: LevelPlayAdError) {
        owner.adLoaded = false
        owner.cancelTimer()
        owner.setState(AdState.IDLE)
        listener?.let { l -> l.reportAdRequest(error.errorMessage, error.errorCode, 0) }
        // loadedAt is set on failure too, so it holds the time of the latest load outcome, not
        // only of a success.
        owner.loadedAt = System.currentTimeMillis()
    }

    override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
        // Impression-level revenue wins when the adapter has impression data; a null
        // impressionData falls back to the callback's revenue.
        owner.revenue = owner.impressionData?.revenue ?: adInfo.revenue
        listener?.let { l -> l.reportAdShown(owner.placement, adInfo.adNetwork, owner.revenue) }
    }

    override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
        owner.adLoaded = false
        owner.setState(AdState.IDLE)
        listener?.let { l ->
            l.reportLoadError(owner.placement,
                              AdErrorCode.create(10000001,
                                                 StringDecoder.decode("", "") + error.adUnitId + StringDecoder.decode("", "") + error.errorCode + StringDecoder.decode("", "") + error.errorMessage + ""))
        }
    }

    override fun onAdClicked(adInfo: LevelPlayAdInfo) {
        // A click reports the revenue stored at display time; if no display came first, the
        // adapter's earlier value is sent.
        listener?.let { l -> l.reportRevenue(owner.placement, adInfo.adNetwork, owner.revenue) }
    }

    override fun onAdLeftApplication(adInfo: LevelPlayAdInfo) {
        owner.adLoaded = false
        owner.setState(AdState.IDLE)
    }

    override fun onAdExpanded(adInfo: LevelPlayAdInfo) {
    }

    override fun onAdCollapsed(adInfo: LevelPlayAdInfo) {
    }
}
