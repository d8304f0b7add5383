/*
 * Receives LevelPlay native ad callbacks, updates a NativeAdController, and sends reports to an
 * optional AdEventReporter. A successful load stores the ad, auction id and eCPM, stops the timer,
 * and shows the ad if needsReload was set. A failed load resets the controller to IDLE and hides
 * it. An impression saves the revenue that a later click reports, logs it, forwards it to
 * LevelPlayNetwork and starts the controller's retry timer.
 */
package ads.levelplay

import StrDecryptor.StringDecoder
import ad.report.AdEventReporter
import ad.report.AdLoader
import ad.report.AdState
import app.util.Logger2
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError

class NativeAdEventForwarder(
    val callback: AdEventReporter?,
    val holder: NativeAdController
) : LevelPlayNativeAdListener {
    override fun onAdLoaded(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        // The auction id lets the controller match later impression data to this ad.
        holder.auctionId = adInfo?.getAuctionId()
        holder.currentAd = nativeAd
        holder.cancelTimer()
        holder.setState(AdState.LOADED)
        var ecpm = adInfo?.getRevenue() ?: 0.0
        val adNetwork = adInfo?.getAdNetwork()
        // For one specific network a zero revenue is raised to 0.1, so its eCPM never stays zero.
        if (StringDecoder.decode("", "") == adNetwork && ecpm == 0.0) {
            ecpm = 0.1
        }
        holder.ecpm = ecpm
        if (callback != null) {
            // Falls back to a fixed name when the network is missing; the elapsed time is measured
            // from holder.loadedAt.
            callback.reportAdStart(
                if (adInfo?.getAdNetwork() != null) adInfo.getAdNetwork() else StringDecoder.decode(
                    "",
                    ""
                ),
                AdLoader.toSeconds(System.currentTimeMillis() - holder.loadedAt)
            )
        }
        // The flag is cleared before show is called, so each setting triggers one show.
        if (holder.needsReload) {
            holder.needsReload = false
            holder.show()
        }
    }

    override fun onAdLoadFailed(nativeAd: LevelPlayNativeAd?, error: IronSourceError?) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        holder.cancelTimer()
        holder.setState(AdState.IDLE)
        // hide(false) clears the controller after a failed load; the reported message and code
        // fall back to a fixed text and 0.
        holder.hide(false)
        if (callback != null) {
            callback.reportAdRequest(
                error?.errorMessage?: StringDecoder.decode("", ""),
                error?.errorCode?: 0,
                AdLoader.toSeconds(System.currentTimeMillis() - holder.loadedAt)
            )
        }
    }

    override fun onAdImpression(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        // Prefers revenue from matched impression data, then the callback's revenue, then 0.0; for
        // example, with no impression data and an adInfo revenue of 0.002 the result is 0.002.
        val revenue = holder.impressionData?.revenue?: (adInfo?.getRevenue()?: 0.0)
        holder.revenue = revenue
        if (callback != null) {
            callback.reportAdShown(
                holder.placement,
                if (adInfo?.getAdNetwork() != null) adInfo.getAdNetwork() else StringDecoder.decode("", ""),
                holder.revenue
            )
        }
        // Logging, revenue reporting and the retry timer run only when adInfo is present; the
        // logged revenue is multiplied by 1000, so 0.002 appears as 2.0.
        if (adInfo != null) {
            val log = StringDecoder.decode("", "") +
                    adInfo.getAdUnit() + StringDecoder.decode("", "") +
                    adInfo.getInstanceName() + StringDecoder.decode("", "") +
                    adInfo.getAdNetwork() + StringDecoder.decode("", "") +
                    (adInfo.getRevenue()?: 0.0) * 1000 + StringDecoder.decode("", "") +
                    adInfo
            Logger2.debug(Logger2.TAG, log)
            LevelPlayNetwork.reportAdRevenue(
                adInfo.getAdNetwork()?: StringDecoder.decode("", ""),
                adInfo.getRevenue()?: 0.0,
                adInfo.getAdUnit()?: StringDecoder.decode("", ""),
                adInfo.getInstanceName()?: StringDecoder.decode("", ""),
                adInfo.getInstanceName()
            )
            holder.startRetryTimer()
        }
    }

    override fun onAdClicked(nativeAd: LevelPlayNativeAd?, adInfo: AdInfo?) {
        // A click reports the revenue saved at the last impression, or the controller's earlier
        // value if no impression has happened.
        if (callback != null) {
            callback.reportRevenue(
                holder.placement,
                if (adInfo?.getAdNetwork() != null) adInfo.getAdNetwork() else StringDecoder.decode(
                    "",
                    ""
                ),
                holder.revenue
            )
        }
    }
}
