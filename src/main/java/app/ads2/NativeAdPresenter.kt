/*
 * Loads an AppLovin MAX native ad, shows it in a full-width 250dp frame pinned to the top or
 * bottom of an activity's content view, and reloads it from a refresh timer. Each load builds a
 * new MaxNativeAdLoader and sends its callbacks to NativeAdEventListener. show moves currentAd
 * into shownAd and restarts the timer, and the timer's refreshAd calls reload again. hide and the
 * lifecycle callbacks share refreshTimer with show. The container itself is set up asynchronously
 * by NativeAdContainerAttacher.
 */
package app.ads2

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ads.AdSdkManager
import ad.report.AdEventReporter
import ad.report.AdState
import ad.report.NativeAd
import StrDecryptor.StringDecoder
import app.util.Logger2
import app.util.ScreenUtils
import app.util.ThrottledAction
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.NativePosition
import kotlin.system.measureTimeMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NativeAdPresenter : NativeAd(), DefaultLifecycleObserver {

    /**
     * A new loader replaces this one on every load, so discardLoadedAd and hide destroy ads
     * through the newest loader.
     */
    var nativeAdLoader: MaxNativeAdLoader? = null
    var adContainer: FrameLayout? = null
    var adView: MaxNativeAdView? = null
    /**
     * currentAd is loaded but not yet displayed, and shownAd is the one on screen; show moves the
     * ad from the first to the second.
     */
    var currentAd: MaxAd? = null
    var shownAd: MaxAd? = null
    var refreshTimer: ThrottledAction? = null
    var autoShowRequested = false

    init {
        // Attaching runs later on the main dispatcher, so adContainer can still be null right
        // after construction, and show reports an error until it is set.
        CoroutineScope(Dispatchers.Main).launch {
            NativeAdContainerAttacher(this@NativeAdPresenter).attach()
        }
    }

    override fun load(unitId: String, listener: AdEventReporter?) {
        this.unitId = unitId
        this.listener = listener
        // A second load while one is pending only updates unitId and listener; the pending loader
        // keeps the NativeAdEventListener built with the earlier listener.
        if (state == AdState.LOADING) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }
        // Cancelling the refresh job first stops it from firing another reload while this request
        // is in flight.
        refreshTimer?.also { timer -> timer.job?.cancel(); timer.job = null }
        refreshTimer = null
        startTimer()
        setState(AdState.LOADING)
        loadedAt = System.currentTimeMillis()
        // The revenue callback captures the listener passed to this particular call.
        nativeAdLoader = MaxNativeAdLoader(unitId).apply {
            setRevenueListener { ad ->
                reportRevenue(listener, this@NativeAdPresenter, ad)
            }
        }
        nativeAdLoader?.setNativeAdListener(NativeAdEventListener(this@NativeAdPresenter, listener))
        nativeAdLoader?.loadAd()
        listener?.reportAdReady()
    }

    override fun discardLoadedAd() {
        nativeAdLoader?.destroy(currentAd)
        currentAd = null
    }

    override fun reload() {
        unitId?.let { load(it, listener) }
    }

    /**
     * A null nativeAd makes this false, because null is not equal to false.
     */
    override fun isLoaded(): Boolean = currentAd != null && currentAd?.nativeAd?.isExpired == false

    override fun show() {
        // With an empty placement, show returns silently: no error is reported and the timer is
        // left running.
        if (TextUtils.isEmpty(placement))
            return
        val container = adContainer
        val activity = AdSdkManager.currentActivityRef.get()
        if (!isLoaded() || activity == null || container == null) {
            cancelTimer()
            listener?.reportLoadError(placement, AdErrorCode.fromCode(10000003))
            return
        }
        // The cached activity is preferred over the current one. The container is detached first
        // because a View with a parent cannot be added elsewhere.
        val contentFrameLayout = AdSdkManager.cachedContext.get() as Activity?
        if (null != contentFrameLayout) {
            container.removeViewFromParent()
            contentFrameLayout.findViewById<FrameLayout>(android.R.id.content).addView(container)
        } else {
            // No cached activity, attach to the current activity's content view.
            container.removeViewFromParent()
            activity.findViewById<FrameLayout>(android.R.id.content)?.addView(container)
        }
        // An existing adView is reused as is, and render runs only on a freshly built view, so a
        // reused view keeps whatever it last displayed.
        val adView = if (this.adView != null) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            this.adView
        } else {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            val binder = MaxNativeAdViewBinder.Builder(R.layout.wsdk_native_custom_ad_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_text_view)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build()
            MaxNativeAdView(binder, AdSdkManager.application)
        }
        // Requires the container to already carry FrameLayout.LayoutParams; any other type throws
        // ClassCastException here.
        val adParam = container.layoutParams as FrameLayout.LayoutParams
        adParam.width = ScreenUtils.getScreenWidth(activity)
        ScreenUtils.getScreenWidth(activity)
        // 250dp converted to pixels
        adParam.height = (250 * activity.resources.displayMetrics.density + 0.5f).toInt()
        ScreenUtils.getScreenHeight(activity)
        // Only Bottom pins to the bottom edge; every other position, including null, goes to the
        // top.
        if (NativePosition.Bottom == position) {
            adParam.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            adParam.bottomMargin = 0
        } else {
            adParam.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            adParam.topMargin = 0
        }
        adView?.run {
            if (this@NativeAdPresenter.adView == null) {
                nativeAdLoader?.render(this, currentAd)
            }
            container.layoutParams = adParam
            container.removeAllViews()
            container.visibility = View.VISIBLE
            container.addView(adView)
            shownAd = currentAd
            // Clearing currentAd makes isLoaded false, so a second show before the next load
            // reports an error instead of showing the same ad again.
            currentAd = null
        }
        restartRefreshTimer()
    }

    /**
     * notify decides whether the listener hears about the dismissal; the cleanup runs either way.
     */
    override fun hide(notify: Boolean) {
        adContainer?.removeAllViews()
        adContainer?.visibility = View.GONE
        refreshTimer?.also { timer -> timer.job?.cancel(); timer.job = null }
        refreshTimer = null
        shownAd?.let {
            nativeAdLoader?.destroy(it)
            shownAd = null
        }
        // Resetting to IDLE lets a later load proceed past its LOADING guard.
        setState(AdState.IDLE)
        if (notify) {
            listener?.reportAdDismissed(placement, false)
        }
    }

    /**
     * The old job is cancelled before a new ThrottledAction is created, so only one timer drives
     * refreshAd at a time.
     */
    fun restartRefreshTimer() {
        Logger2.debug(
            Logger2.TAG,
            StringDecoder.decode("", "") + "30000"
        )
        refreshTimer?.also { timer -> timer.job?.cancel(); timer.job = null }
        refreshTimer = null
        refreshTimer = ThrottledAction {
            refreshAd(this)
        }
        refreshTimer?.trigger()
    }

    override fun onPause(owner: LifecycleOwner) {
        // Only an active job is cancelled; the timer object stays in place so onResume can trigger
        // it again.
        refreshTimer?.also { timer ->
            if (timer.job?.isActive == true) {
                timer.job?.cancel()
                val duration = measureTimeMillis {
                }
                timer.lastRunTime += duration
            }
        }
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
    }

    override fun onResume(owner: LifecycleOwner) {
        refreshTimer?.trigger()
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
    }

    companion object {

        /**
         * This is the loader's revenue callback. It reports the impression and revenue to the
         * listener, stores the revenue, and forwards it with format code 5. A decoded default
         * string replaces any null network, unit or placement.
         */
        fun reportRevenue(
            listener: AdEventReporter?,
            loader: NativeAdPresenter,
            maxAd: MaxAd
        ) {
            listener?.reportAdShown(loader.placement, maxAd.networkName, maxAd.revenue)
            loader.revenue = maxAd.revenue
            MaxSdkAdapter.reportRevenue(
                5,
                maxAd.networkName ?: StringDecoder.decode("", ""),
                maxAd.revenue,
                maxAd.adUnitId ?: StringDecoder.decode("", ""),
                maxAd.placement ?: StringDecoder.decode("", ""),
                maxAd.format.label
            )
            MaxSdkAdapter.logAdRevenue(maxAd)
        }

        fun refreshAd(loader: NativeAdPresenter) {
            // With an empty placement, nothing is reloaded and the timer does not re-arm itself
            // here.
            if (!TextUtils.isEmpty(loader.placement)) {
                Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
                loader.autoShowRequested = true
                loader.reload()
            } else {
                Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            }
        }
    }
}
