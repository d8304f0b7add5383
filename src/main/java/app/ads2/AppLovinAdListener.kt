/*
 * Maps AppLovin MAX callbacks for an AppOpenAd owner onto its state and onto the owner's optional
 * reporter. Load success and failure both call cancelTimer(), set LOADED or IDLE, and report
 * seconds elapsed since owner.loadedAt. For that reason, loadedAt must be set when the request
 * starts. A display failure or a hide returns the ad to IDLE, and a hide also reports the
 * dismissal. Display and click report owner.revenue, which this listener never assigns, unlike
 * ecpm.
 */
package app.ads2

import ad.report.AdLoader
import ad.report.AdState
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import StrDecryptor.StringDecoder

class AppLovinAdListener(val owner: AppOpenAd) : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        owner.cancelTimer()
        owner.setState(AdState.LOADED)
        val rev = ad.getRevenue()
        // A zero revenue from the matching network is replaced by a 0.1 floor
        owner.ecpm = if (StringDecoder.decode("", "") == ad.getNetworkName() && 0.0 == rev) 0.1 else rev
        // Elapsed milliseconds, for example 2500 when loadedAt is 2.5 s old, go through
        // AdLoader.toSeconds before being reported.
        owner.listener?.let { l -> l.reportAdStart(ad.getNetworkName(), AdLoader.toSeconds(System.currentTimeMillis() - owner.loadedAt)) }
    }

    override fun onAdLoadFailed(adUnitId: String?, e: MaxError) {
        owner.cancelTimer()
        owner.setState(AdState.IDLE)
        owner.listener?.let { l -> l.reportAdRequest(e.getMessage(), e.getCode(), AdLoader.toSeconds(System.currentTimeMillis() - owner.loadedAt)) }
    }

    override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
        owner.cancelTimer()
        owner.setState(AdState.IDLE)
        owner.listener?.let { l ->
            l.reportLoadError(owner.placement,
                              AdErrorCode.create(10000001, StringDecoder.decode("", "") + e.getCode() + StringDecoder.decode("", "") + e.getMessage() + ""))
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        owner.cancelTimer()
        // State is left unchanged here; only the timer is cancelled.
        owner.listener?.let { l -> l.reportAdShown(owner.placement, ad.getNetworkName(), owner.revenue) }
    }

    override fun onAdClicked(ad: MaxAd) {
        owner.listener?.let { l -> l.reportRevenue(owner.placement, ad.getNetworkName(), owner.revenue) }
    }

    override fun onAdHidden(ad: MaxAd) {
        owner.cancelTimer()
        owner.setState(AdState.IDLE)
        // The dismissal is always reported with true.
        owner.listener?.let { l -> l.reportAdDismissed(owner.placement, true) }
    }
}
