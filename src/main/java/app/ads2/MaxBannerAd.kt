/*
 * Wraps an AppLovin MAX banner as a BannerAd. Construction creates a hidden 50 dp container in the
 * current activity's content view, and load only records the unit id and reporter. show does the
 * real work: it re-attaches the container, destroys any previous MaxAdView, creates a new one
 * wired to BannerAdListener and to a revenue callback, then starts loading on the UI thread. hide
 * tears the view down again and reports a dismissal. show builds its view from whatever unit id
 * load stored last.
 */
package app.ads2

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.ads.AdSdkManager
import StrDecryptor.StringDecoder
import app.util.ThreadUtils
import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.unity3d.ads.core.extensions.removeViewFromParent
import ad.report.AdEventReporter
import ad.report.BannerAd

class MaxBannerAd : BannerAd() {
    /**
     * It is created only when an activity is available at construction. show returns early when it
     * is null.
     */
    var bannerContainer: FrameLayout? = null
    var adView: MaxAdView? = null

    init {
        val activity = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            bannerContainer = FrameLayout(activity)
            val contentLayout = activity.findViewById<FrameLayout>(android.R.id.content)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(activity, 50)
            )
            params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            bannerContainer!!.layoutParams = params
            // The container starts GONE. Only BannerAdListener.onAdLoaded makes it visible.
            bannerContainer!!.visibility = View.GONE
            if (contentLayout != null) {
                contentLayout.addView(bannerContainer)
            }
        }
    }

    /**
     * isLoaded turns true as soon as show creates an ad view, before any ad has arrived.
     */
    override fun isLoaded(): Boolean = adView != null

    /**
     * No request is made here. The stored id and reporter are used by the next show.
     */
    override fun load(adId: String, listener: AdEventReporter?) {
        unitId = adId
        this.listener = listener
    }

    /**
     * reload only records the same unit id and reporter again, so it also starts no request.
     */
    override fun reload() {
        if (unitId != null) {
            load(unitId!!, listener)
        }
    }

    override fun show() {
        val activity: Activity = AdSdkManager.currentActivityRef.get() ?: return
        if (bannerContainer == null) return
        // The banner is attached to the host activity when there is one
        val hostActivity = AdSdkManager.cachedContext.get() as Activity?
        if (hostActivity != null) {
            // The container is detached from its current parent first, because adding a view that
            // already has a parent throws.
            bannerContainer?.removeViewFromParent()
            hostActivity.findViewById<FrameLayout>(android.R.id.content).addView(bannerContainer)
        } else {
            bannerContainer?.removeViewFromParent()
            val contentLayout = activity.findViewById<FrameLayout>(android.R.id.content)
            if (contentLayout != null) {
                contentLayout.addView(bannerContainer)
            }
        }
        // Destroying the old view before replacing it means each show starts a fresh ad view and a
        // fresh request.
        if (adView != null) adView!!.destroy()
        adView = MaxAdView(unitId)
        adView!!.setListener(BannerAdListener(this, activity))
        adView?.setRevenueListener { ad: MaxAd ->
            trackRevenue(
                this, ad
            )
        }
        // loadAd reports ready right after starting the request, not when onAdLoaded arrives.
        ThreadUtils.runOnUiThread { loadAd(this) }
    }

    override fun hide() {
        bannerContainer?.removeAllViews()
        bannerContainer?.visibility = View.GONE
        if (adView != null) adView!!.destroy()
        // After this, isLoaded returns false until show runs again.
        adView = null
        if (listener != null) {
            listener!!.reportAdDismissed(placement, false)
        }
    }

    companion object {
        private fun loadAd(maxBannerAd: MaxBannerAd) {
            maxBannerAd.adView?.loadAd()
            if (maxBannerAd.listener != null) {
                maxBannerAd.listener!!.reportAdReady()
            }
        }

        /**
         * Runs for each revenue callback. It stores the value on the banner so that later clicks
         * report it, sends it on with ad type 3, using decoded fallbacks for missing fields,
         * writes the log and Firebase events, then reports the banner as shown.
         */
        private fun trackRevenue(banner: MaxBannerAd, ad: MaxAd) {
            banner.revenue = ad.revenue
            MaxSdkAdapter.reportRevenue(
                3,
                ad.networkName ?: StringDecoder.decode("", ""),
                ad.revenue,
                ad.adUnitId ?: StringDecoder.decode("", ""),
                ad.placement ?: StringDecoder.decode("", ""),
                ad.format.label
            )
            MaxSdkAdapter.logAdRevenue(ad)
            if (banner.listener != null) {
                banner.listener!!.reportAdShown(
                    banner.placement, ad.networkName, banner.revenue
                )
            }
        }
    }
}
