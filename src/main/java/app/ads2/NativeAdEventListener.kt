/*
 * Handles MAX native ad callbacks for a NativeAdPresenter and reports results to an optional
 * AdEventReporter. A successful load destroys the presenter's previous ad through its loader,
 * stores the new ad and view, and records ecpm. It shows the ad at once if an auto-show was
 * requested. A failed load resets the presenter to IDLE and hides it, and expiry discards the
 * loaded ad through the presenter.
 */
package app.ads2

import ad.report.AdEventReporter
import ad.report.AdLoader
import ad.report.AdState
import StrDecryptor.StringDecoder
import app.util.Logger2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdView

class NativeAdEventListener(
    val holder: NativeAdPresenter,
    val callback: AdEventReporter?
) : MaxNativeAdListener() {

    override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, advert: MaxAd) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + (nativeAdView != null))

        // The superseded ad is destroyed before its reference is overwritten on the next lines, so
        // only one loaded ad stays held by the presenter.
        val previousAd = holder.currentAd
        previousAd?.let {
            holder.nativeAdLoader?.destroy(it)
        }

        holder.currentAd = advert
        holder.adView = nativeAdView
        holder.cancelTimer()

        holder.setState(AdState.LOADED)
        val revenue = advert.revenue
        // A zero revenue from the matched network is replaced by 0.1.
        holder.ecpm = if (StringDecoder.decode("", "") == advert.networkName && 0.0 == revenue) 0.1 else revenue
        // Elapsed seconds come from now minus the presenter's loadedAt.
        callback?.reportAdStart(
            advert.networkName,
            AdLoader.toSeconds(System.currentTimeMillis() - holder.loadedAt)
        )

        // The flag is cleared before show(), so one auto-show request leads to a single display
        // even if later loads arrive.
        if (holder.autoShowRequested) {
            holder.autoShowRequested = false
            holder.show()
        }
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        holder.cancelTimer()
        holder.setState(AdState.IDLE)
        holder.hide(false)

        callback?.reportAdRequest(
            error.message,
            error.code,
            AdLoader.toSeconds(System.currentTimeMillis() - holder.loadedAt)
        )
    }

    override fun onNativeAdClicked(advert: MaxAd) {
        // Clicks are reported with the presenter's stored revenue, not a value read from the
        // clicked ad.
        callback?.reportRevenue(holder.placement, advert.networkName, holder.revenue)
    }

    override fun onNativeAdExpired(advert: MaxAd) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        holder.discardLoadedAd()
    }
}
