/*
 * Shows a LevelPlay banner inside a FrameLayout that the adapter adds to the current activity's
 * content view and keeps hidden until show is called. load rejects an empty unit id and any
 * overlapping load, starts the timer, and posts loadBannerAd to the UI thread. That call replaces
 * any earlier banner view and registers the impression listener again. show moves the container
 * into the activity that should display the ad, pins it to the top or bottom, and attaches the
 * banner view. hide destroys the view and resets the state to IDLE.
 */
package ads.levelplay

import StrDecryptor.StringDecoder
import ad.report.AdEventReporter
import ad.report.AdState
import ad.report.BannerAd
import app.ads.AdSdkManager
import app.util.Logger2
import app.util.ScreenUtils
import app.util.ThreadUtils
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition

class BannerAdAdapter : BannerAd() {

    var bannerAdView: LevelPlayBannerAdView? = null
    /**
     * Must be true, together with a non-null bannerAdView, for isLoaded and show to succeed; hide
     * sets it back to false.
     */
    var adLoaded = false
    var impressionData: LevelPlayImpressionData? = null
    var auctionId: String? = null
    var container: FrameLayout? = null

    /**
     * Kept as one field so loadBannerAd can remove and add the same instance, which keeps it from
     * being registered twice.
     */
    val impressionListener = LevelPlayImpressionDataListener { data ->
        onImpressionData(this, data)
    }

    companion object {
        fun onImpressionData(adapter: BannerAdAdapter, data: LevelPlayImpressionData) {
            // Impression callbacks are global, so only data whose auction id equals this adapter's
            // auctionId is kept; while auctionId is null, only data with a null auction id
            // matches.
            if (data.auctionId == adapter.auctionId) {
                adapter.impressionData = data
            }
        }

        fun loadBannerAd(adapter: BannerAdAdapter, activity: Activity, unitId: String, listener: AdEventReporter?) {
            // Destroys the previous banner before replacing it, so a reload does not leave the old
            // view alive.
            adapter.bannerAdView?.destroy()
            LevelPlay.removeImpressionDataListener(adapter.impressionListener)
            LevelPlay.addImpressionDataListener(adapter.impressionListener)

            val banner = LevelPlayBannerAdView(
                activity,
                unitId,
                LevelPlayBannerAdView.Config.Builder().setAdSize(LevelPlayAdSize.BANNER).build()
            )
            adapter.bannerAdView = banner
            banner.setBannerListener(LevelPlayBannerListener(adapter, listener))
            banner.loadAd()
            // Reported right after loadAd is issued, not when the banner listener answers.
            listener?.reportAdReady()
        }
    }

    /**
     * Builds the hidden container once per adapter, full width and bottom-centred; with no
     * activity available, container stays null and show reports an error.
     */
    init {
        val activity = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            container = FrameLayout(activity)
            val content: FrameLayout? = activity.findViewById(android.R.id.content)
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            container!!.layoutParams = lp
            container!!.visibility = View.GONE
            content?.addView(container)
        }
    }

    override fun load(unitId: String, listener: AdEventReporter?) {
        this.unitId = unitId
        this.listener = listener

        // unitId and listener are stored before this check, so an empty id is kept and a later
        // reload is dropped the same way.
        if (unitId.isEmpty()) {
            Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        // A second load while one is in flight is ignored, so only one timer and one banner
        // request run at a time.
        if (state == AdState.LOADING) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }

        startTimer()
        setState(AdState.LOADING)
        loadedAt = System.currentTimeMillis()

        val activity = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            // The banner is created and loaded on the UI thread; with no current activity nothing
            // is requested and the state stays LOADING.
            ThreadUtils.runOnUiThread {
                loadBannerAd(this, activity, unitId, listener)
            }
        }
    }

    override fun reload() {
        unitId?.let { load(it, listener) }
    }

    override fun show() {
        // Without a placement, show returns silently; later failures are reported against that
        // placement.
        if (placement.isNullOrEmpty()) return

        val activity = AdSdkManager.currentActivityRef.get()
        if (activity == null || !isLoaded() || container == null) {
            listener?.reportLoadError(placement, AdErrorCode.fromCode(10000003))
            return
        }

        // Move the container into the content view of the activity that shows the banner
        val adController = AdSdkManager.cachedContext.get()
        // Prefers the cached context when it is an Activity, otherwise uses the current activity;
        // the container is detached first because a view can have only one parent.
        if (adController != null && adController is Activity) {
            container?.removeViewFromParent()
            adController.findViewById<FrameLayout>(android.R.id.content).addView(container)
        } else {
            container?.removeViewFromParent()
            val content: FrameLayout? = activity.findViewById(android.R.id.content)
            content?.addView(container)
        }

        // Clears any view from an earlier show before the banner is attached again.
        container?.removeAllViews()
        val lp = container?.layoutParams as FrameLayout.LayoutParams
        ScreenUtils.getScreenHeight(activity)
        // Any position other than Bottom places the banner at the top with a zero margin.
        if (position == BannerPosition.Bottom) {
            lp.bottomMargin = 0
            lp.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        } else {
            lp.topMargin = 0
            lp.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        }
        container?.layoutParams = lp
        container?.visibility = View.VISIBLE
        container?.addView(bannerAdView)
    }

    override fun hide() {
        // Hiding destroys the banner, so a new load is needed before the next show.
        container?.removeAllViews()
        container?.visibility = View.GONE
        bannerAdView?.destroy()
        bannerAdView = null
        adLoaded = false
        setState(AdState.IDLE)
        listener?.reportAdDismissed(placement, false)
    }

    override fun isLoaded(): Boolean {
        val loaded = bannerAdView != null && adLoaded
        // Checking also moves the state to LOADED as a side effect.
        if (loaded) setState(AdState.LOADED)
        return loaded
    }
}
