/*
 * Receives AdMob callbacks for one BannerAd's AdView and turns them into state changes on that ad
 * and into reports to the AdEventReporter. Success sets loaded2, cancels the timer, sets LOADED
 * and calls show at once; failure clears loaded2 and returns state to IDLE. For collapsible
 * banners, impression and close both set AdController.lastFetchTime.
 */
package ads.banner

import ad.report.AdEventReporter
import ad.report.AdState
import app.ads.AdController
import app.ads.BuildStringHelper
import app.util.Logger2
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class BannerAdListener(val adEventReporter: AdEventReporter?, val bannerAd: BannerAd, val adView: AdView) : AdListener() {

    /**
     * A click is reported through reportRevenue, using the revenue last stored by trackPaidEvent.
     */
    override fun onAdClicked() {
        if (adEventReporter != null) {
            adEventReporter!!.reportRevenue(bannerAd.adId, StrDecryptor.StringDecoder.decode("", ""), bannerAd.revenue)
        }
    }
    override fun onAdClosed() {
        // Code to be executed when the user is about to return  to the app after tapping on an ad.
        if (adView.isCollapsible) {
            AdController.lastFetchTime = System.currentTimeMillis()
        }
    }

    /**
     * Returning state to IDLE lets the LOADING guard in load pass on the next attempt.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        bannerAd.loaded2 = false
        bannerAd.cancelTimer()
        bannerAd.setState(AdState.IDLE)
        if (adEventReporter != null) {
            adEventReporter!!.reportAdRequest(adError.message, adError.code, 0)
        }
        bannerAd.loadedAt = System.currentTimeMillis()
    }

    override fun onAdImpression() {
        if (adView.isCollapsible) {
            AdController.lastFetchTime = System.currentTimeMillis()
        }
        if (adEventReporter != null) {
            adEventReporter!!.reportAdShown(bannerAd.adId, StrDecryptor.StringDecoder.decode("", ""), bannerAd.revenue)
        }
    }

    /**
     * The log message gets an extra decoded suffix only when the banner is not collapsible.
     */
    override fun onAdLoaded() {
        val message = BuildStringHelper.appendDecodedAndBuild(
            "",
            "",
            StringBuilder()
                .append(StrDecryptor.StringDecoder.decode("", ""))
                .append(if (adView.isCollapsible) "" else StrDecryptor.StringDecoder.decode("", ""))
        )
        Logger2.debug(Logger2.TAG,
            message
        )
        bannerAd.loaded2 = true
        bannerAd.cancelTimer()
        bannerAd.setState(AdState.LOADED)
        if (adEventReporter != null) {
            adEventReporter!!.reportAdStart(StrDecryptor.StringDecoder.decode("", ""), 0)
        }
        bannerAd.loadedAt = System.currentTimeMillis()
        // Shows the banner as soon as it loads, so callers never need to call show after load.
        bannerAd.show()
    }

    override fun onAdOpened() {
    }
}
