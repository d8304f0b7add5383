/*
 * Reacts to banner callbacks from an AppLovin MAX ad view on behalf of one MaxBannerAd, copying
 * load results into it and forwarding events to its reporter. On a successful load it stores the
 * revenue as the banner's ecpm, pins the banner's container to the top or bottom edge depending on
 * the banner's position, and places the ad view inside it at full width and 50 dp high. A failed
 * load hides the container. Clicks and display failures are passed to the banner's listener when
 * one is set.
 */
package app.ads2

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import StrDecryptor.StringDecoder
import app.util.ScreenUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdkUtils
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition

class BannerAdListener(
    private val banner: MaxBannerAd,
    private val activity: Activity
) : MaxAdViewAdListener {
    override fun onAdExpanded(ad: MaxAd) {}
    override fun onAdCollapsed(ad: MaxAd) {}
    override fun onAdLoaded(ad: MaxAd) {
        // Revenue starts as the value reported by the SDK. The check below replaces a zero from
        // one particular network with 0.1, so that network never leaves a zero ecpm.
        var revenue = ad.revenue
        // A zero revenue from this network is replaced by a minimal value
        if (StringDecoder.decode("", "") == ad.networkName && 0.0 == revenue) {
            revenue = 0.1
        }
        banner.ecpm = revenue
        if (banner.listener != null) {
            banner.listener!!.reportAdStart(ad.networkName, 0)
        }
        val container = banner.bannerContainer
        // The cast requires the container to exist and to carry FrameLayout params. A null
        // container makes this cast throw instead of skipping the layout work.
        val layoutParams = container?.layoutParams as FrameLayout.LayoutParams
        ScreenUtils.getScreenHeight(activity)
        val bannerPosition = banner.position
        // Any position other than Bottom, including null, falls through to top alignment.
        if (BannerPosition.Bottom == bannerPosition) {
            layoutParams.bottomMargin = 0
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        } else {
            layoutParams.topMargin = 0
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        }
        // Assigning the params back makes the container lay itself out again with the new gravity.
        banner.bannerContainer?.layoutParams = layoutParams
        banner.bannerContainer?.visibility = View.VISIBLE
        // onAdLoaded can fire more than once for the same ad view. Clearing the container first
        // detaches the view, because adding a view that already has a parent throws.
        banner.bannerContainer?.removeAllViews()
        // -1 is MATCH_PARENT. The 50 dp height, converted to pixels, matches the container height
        // set in MaxBannerAd.
        banner.adView?.layoutParams = FrameLayout.LayoutParams(
            -1, AppLovinSdkUtils.dpToPx(activity, 50)
        )
        banner.bannerContainer?.addView(banner.adView)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        if (banner.listener != null)
            banner.listener!!.reportAdRequest(error.message, error.code, 0)
        // INVISIBLE keeps the container's space in the layout, unlike the GONE that hide uses.
        banner.bannerContainer?.visibility = View.INVISIBLE
    }

    override fun onAdDisplayed(ad: MaxAd) {}
    override fun onAdClicked(ad: MaxAd) {
        // A click reports the revenue last stored by MaxBannerAd's revenue callback, not this ad's
        // own revenue value.
        if (banner.listener != null) {
            banner.listener!!.reportRevenue(
                banner.placement, ad.networkName, banner.revenue
            )
        }
    }

    override fun onAdHidden(ad: MaxAd) {}
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        if (banner.listener != null) {
            // Display failures are wrapped in an AdErrorCode with the fixed code 10000001. Its
            // message joins the MAX error code and message with decoded text.
            banner.listener!!.reportLoadError(
                banner.placement,
                AdErrorCode.create(
                    10000001,
                    StringDecoder.decode("", "") + error.code + StringDecoder.decode(
                        "", ""
                    ) + error.message + ""
                )
            )
        }
    }
}
