/*
 * Relays lifecycle events of a MAX full-screen ad to an AdLoader: it updates the loader's state,
 * timer and ecpm, and passes each event to the loader's optional listener. Every callback except
 * onAdClicked first cancels the loader's timer. A successful load sets LOADED, while hide, load
 * failure and display failure reset the state to IDLE. Load timings are measured from the loader's
 * loadedAt field.
 */
package app.ads2

import ad.report.AdLoader
import ad.report.AdState
import StrDecryptor.StringDecoder
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.evlaLin.mediation.sdk.enums.AdErrorCode

class AdEventListener(val adController: AdLoader) : MaxAdListener {

    override fun onAdDisplayed(maxAd: MaxAd) {
        adController.cancelTimer()
        adController.listener?.reportAdShown(adController.placement, maxAd.networkName, adController.revenue)
    }

    override fun onAdHidden(maxAd: MaxAd) {
        adController.cancelTimer()
        adController.state = AdState.IDLE
        adController.listener?.reportAdDismissed(adController.placement, true)
    }

    override fun onAdClicked(maxAd: MaxAd) {
        // Clicks go through reportRevenue with the loader's stored revenue, not a value read from
        // the clicked ad.
        adController.listener?.reportRevenue(adController.placement, maxAd.networkName, adController.revenue)
    }


    override fun onAdLoadFailed(adUnitId: String, maxError: MaxError) {
        adController.cancelTimer()
        adController.state = AdState.IDLE

        // Elapsed time is the current clock minus loadedAt, passed to AdLoader.toSeconds. A load
        // started at 1000 ms that fails at 4000 ms gives toSeconds(3000).
        adController.listener?.reportAdRequest(
            maxError.message,
            maxError.code,
            AdLoader.toSeconds(System.currentTimeMillis() - adController.loadedAt)
        )
    }

    override fun onAdDisplayFailed(maxAd: MaxAd, maxError: MaxError) {
        adController.cancelTimer()
        adController.state = AdState.IDLE

        // Display failures go through reportLoadError with the fixed code 10000001, and the MAX
        // error code and message are joined into the description.
        adController.listener?.reportLoadError(
            adController.placement,
            AdErrorCode.create(
                10000001,
                StringDecoder.decode("", "") + maxError.code + StringDecoder.decode("", "") + maxError.message
            ),
        )
    }

    override fun onAdLoaded(maxAd: MaxAd) {
        adController.cancelTimer()
        adController.state = AdState.LOADED
        val revenue = maxAd.revenue
        // A zero revenue from the matched network is replaced by 0.1.
        adController.ecpm = if (StringDecoder.decode("", "") == maxAd.networkName && 0.0 == revenue) 0.1 else revenue

        // Load time is computed as in onAdLoadFailed, from loadedAt to now.
        adController.listener?.reportAdStart(
            maxAd.networkName,
            AdLoader.toSeconds(System.currentTimeMillis() - adController.loadedAt)
        )
    }
}
