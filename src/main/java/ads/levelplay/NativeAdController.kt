/*
 * Shows one LevelPlay native ad in a full-width strip pinned to the top or bottom of the current
 * activity's content view. The init block adds a hidden FrameLayout container and observes the
 * process lifecycle. The first load() only schedules a request five seconds later; later calls set
 * LOADING, start the base timeout and build a LevelPlayNativeAd on the UI thread. show() fills an
 * inflated layout from currentAd, sizes the container and moves currentAd into previousAd, so a
 * loaded ad is shown once. hide() empties the container, cancels the retry timer and destroys
 * previousAd, while onPause and onResume stop and re-trigger that timer.
 */
package ads.levelplay

import StrDecryptor.StringDecoder
import app.ads.AdController
import app.ads.AdSdkManager
import app.ads.StringAppendAndBuild

import ad.report.AdEventReporter
import ad.report.AdState
import ad.report.NativeAd

import app.util.Logger2
import app.util.ScreenUtils
import app.util.ThreadUtils
import app.util.ThrottledAction

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.ads.nativead.NativeAdLayout
import com.ironsource.mediationsdk.ads.nativead.interfaces.NativeAdDataInterface
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.NativePosition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import kotlin.system.measureTimeMillis

class NativeAdController : NativeAd(), DefaultLifecycleObserver {
    /**
     * Ad that is loaded but not yet shown; isLoaded() depends only on this being non-null, and
     * show() clears it after binding.
     */
    var currentAd: LevelPlayNativeAd? = null
    /**
     * Ad currently on screen, kept so hide() can destroy it after the container is emptied.
     */
    var previousAd: LevelPlayNativeAd? = null
    var impressionData: LevelPlayImpressionData? = null
    var auctionId: String? = null
    /**
     * Retry action built by startRetryTimer(); each path that replaces or drops it cancels its job
     * first, so a stale retry cannot fire.
     */
    var retryTimer: ThrottledAction? = null
    /**
     * Set by the retry action just before it calls reload().
     */
    var needsReload: Boolean = false
    var adContainer: FrameLayout? = null

    /**
     * Impression data is stored only for the auction whose id equals auctionId; data from other
     * auctions is ignored.
     */
    val impressionListener: LevelPlayImpressionDataListener = LevelPlayImpressionDataListener { impressionData2: LevelPlayImpressionData ->
        if (impressionData2.getAuctionId() == auctionId) {
            impressionData = impressionData2
        }
    }
    /**
     * Makes the first load() call only schedule reload() after 5 s. That delayed reload()
     * re-enters load() with this already false, so it takes the real request path.
     */
    var isFirstLoad: Boolean = true

    /**
     * The container is created and attached only if an activity exists at construction; otherwise
     * adContainer stays null and show() reports an error.
     */
    init {
        val application: Application? = AdSdkManager.application
        val activity: Activity? = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            // 创建原生广告的容器，动态的
            adContainer = FrameLayout(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Starting gravity only; show() sets top or bottom from position.
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                }
                // Stays hidden until show() has an ad to bind.
                this.visibility = View.GONE
            }

            val contentView: FrameLayout? = activity.findViewById<FrameLayout?>(android.R.id.content)
            contentView?.addView(adContainer)
        }
        // 只有主线程才能监听
        CoroutineScope(Dispatchers.Main).launch {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@NativeAdController)
        }
    }

    override fun load(adUnitId: String, listener: AdEventReporter?) {
        // 30 000 ms timeout used by the base-class timer that startTimer() starts below.
        timeoutMillis = 30 * 1000L
        this.unitId = adUnitId
        this@NativeAdController.listener = listener
        if (isFirstLoad) {
            isFirstLoad = false
            // 5秒后自动发起首次加载
            ThreadUtils.mainHandler.postDelayed({ reload() }, 5000)
            return
        } else {
            // A load requested while one is in flight is dropped, so only one native request runs
            // at a time.
            if (state == AdState.LOADING) {
                Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
                return
            }
        }

        // A pending retry is cancelled before a new request so it cannot trigger a second reload.
        retryTimer?.let {
            it.job?.cancel()
            it.job = null
        }
        retryTimer = null
        startTimer()
        setState(AdState.LOADING)
        loadedAt = System.currentTimeMillis()

        // The native ad is built and loaded on the UI thread.
        ThreadUtils.runOnUiThread {
            loadNativeAd(adUnitId, listener)
        }
    }

    /**
     * Does nothing until load() has stored a unit id.
     */
    override fun reload() {
        unitId?.let {
            load(it, listener)
        }
    }

    /**
     * Readiness comes from currentAd alone, not from state.
     */
    override fun isLoaded(): Boolean {
        return currentAd != null
    }

    override fun show() {
        // Nothing is shown without a placement.
        if (TextUtils.isEmpty(placement)) return
        val activity: Activity? = AdSdkManager.currentActivityRef.get()
        val container: FrameLayout? = adContainer
        // Activity, a loaded ad and the container must all be present; otherwise the listener gets
        // error code 10000003.
        if (activity != null && isLoaded() && container != null) {
            // An activity held in cachedContext takes precedence over currentActivityRef as the
            // container's host. The container is always detached first because a view can have
            // only one parent.
            val context: Activity? = AdSdkManager.cachedContext.get() as Activity?
            if (context != null) {
                container.removeViewFromParent()
                context.findViewById<FrameLayout>(android.R.id.content).addView(container)
            } else {
                container.removeViewFromParent()
                val contentView: FrameLayout? = activity.findViewById<FrameLayout?>(android.R.id.content)
                contentView?.addView(container)
            }

            val inflater: LayoutInflater? = ContextCompat.getSystemService(
                activity,
                LayoutInflater::class.java
            )
            // Inflated without a parent, so the root's own layout params are dropped; the
            // container's params set below control the size.
            val nativeAdLayout: NativeAdLayout = inflater?.inflate(R.layout.wsdk_layout_native, null) as NativeAdLayout

            val adTitle: TextView = nativeAdLayout.findViewById<TextView>(R.id.ad_title)
            val adAdvertiser: TextView = nativeAdLayout.findViewById<TextView>(R.id.ad_advertiser)
            val adBody: TextView = nativeAdLayout.findViewById<TextView>(R.id.ad_body)
            val adIcon: ImageView = nativeAdLayout.findViewById<ImageView>(R.id.ad_app_icon)
            val adMedia: LevelPlayMediaView = nativeAdLayout.findViewById<LevelPlayMediaView>(R.id.ad_media)
            val adCta: TextView = nativeAdLayout.findViewById<TextView>(R.id.ad_call_to_action)

            nativeAdLayout.findViewById<ImageView>(R.id.iv_ad_close).setOnClickListener { v: View? ->
                AdController.hideNative()
            }

            // A missing title, body or advertiser becomes empty text, and the advertiser row is
            // hidden when empty.
            adTitle.setText(if (currentAd?.getTitle() != null) currentAd?.getTitle() else "")
            adBody.setText(if (currentAd?.getBody() != null) currentAd?.getBody() else "")
            adAdvertiser.setText(if (currentAd?.getAdvertiser() != null) currentAd?.getAdvertiser() else "")
            if (TextUtils.isEmpty(currentAd?.getAdvertiser())) {
                adAdvertiser.visibility = View.GONE
            } else {
                adAdvertiser.visibility = View.VISIBLE
            }
            // Extra height in dp added to the media area: 137 with a body and 117 without one,
            // since hiding the body drops 20 dp.
            var offsetDp: Int = 137
            if (TextUtils.isEmpty(currentAd?.getBody())) {
                adBody.visibility = View.GONE
                offsetDp -= 20
            } else {
                adBody.visibility = View.VISIBLE
            }
            // The call-to-action text falls back to a decoded default label.
            adCta.setText(if (currentAd?.getCallToAction() != null) currentAd?.getCallToAction() else StringDecoder.decode("", ""))
            // The icon is shown only when the ad has an image with a drawable.
            val icon: NativeAdDataInterface.Image? = currentAd?.getIcon()
            if (icon != null) {
                if (icon.getDrawable() != null) {
                    adIcon.setImageDrawable(icon.getDrawable())
                    adIcon.visibility = View.VISIBLE
                } else {
                    adIcon.visibility = View.GONE
                }
            } else {
                adIcon.visibility = View.GONE
            }

            // Register view with native ad interface.
            nativeAdLayout.setTitleView(adTitle)
            nativeAdLayout.setIconView(adIcon)
            nativeAdLayout.setMediaView(adMedia)
            nativeAdLayout.setCallToActionView(adCta)
            nativeAdLayout.setBodyView(adBody)

            // 调整容器大小
            val layoutParams: FrameLayout.LayoutParams = container.getLayoutParams() as FrameLayout.LayoutParams
            val screenWidth: Int = ScreenUtils.getScreenWidth(activity)
            ScreenUtils.getScreenWidth(activity)
            layoutParams.width = screenWidth
            // Height is 0.523 × screen width plus the dp offset rounded to pixels. Example: a 1080
            // px screen at density 2.75 with a body gives 564.84 + (137 × 2.75 + 0.5 → 377) =
            // 941.84, which becomes 941 px.
            layoutParams.height = ((screenWidth * 0.523) + (offsetDp * activity.resources.displayMetrics.density + 0.5f).toInt()).toInt()

            ScreenUtils.getScreenHeight(activity)
            // Bottom pins the strip to the bottom edge; any other position pins it to the top.
            // Both cases zero the margin.
            if (NativePosition.Bottom == position) {
                layoutParams.bottomMargin = 0
                layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            } else {
                layoutParams.topMargin = 0
                layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            // 重新赋值
            container.setLayoutParams(layoutParams)
            // The layout is added to the container before registerNativeAdViews binds the ad. The
            // ad then moves to previousAd and currentAd is cleared, so a second show() without a
            // new load fails isLoaded().
            val ad: LevelPlayNativeAd? = currentAd
            if (ad != null) {
                container.removeAllViews()
                container.visibility = View.VISIBLE
                container.addView(nativeAdLayout)
                nativeAdLayout.registerNativeAdViews(ad)
                previousAd = currentAd
                currentAd = null
            }
        } else {
            // Error 10000003 is reported only when a listener is set.
            if (listener != null) {
                listener!!.reportLoadError(placement, AdErrorCode.fromCode(10000003))
            }
        }
    }

    /**
     * Destroys only the unshown ad; an ad on screen stays in previousAd until hide().
     */
    override fun discardLoadedAd() {
        if (currentAd != null) {
            currentAd!!.destroyAd()
        }
        currentAd = null
    }

    /**
     * Replaces any retry action with a new ThrottledAction and triggers it. When the action runs,
     * it reloads only if a placement is set, and it sets needsReload first.
     */
    fun startRetryTimer() {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + "30000")
        retryTimer?.let {
            it.job?.cancel()
            it.job = null
        }
        retryTimer = null
        retryTimer = ThrottledAction {
            if (!TextUtils.isEmpty(this@NativeAdController.placement)) {
                Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
                needsReload = true
                reload()
            } else {
                Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            }
        }
        retryTimer?.trigger()
    }

    /**
     * Returns state to IDLE, so a later load() is not rejected as in progress. The dismiss
     * callback fires only when notify is true.
     */
    override fun hide(notify: Boolean) {
        if (adContainer != null) {
            adContainer!!.removeAllViews()
        }
        if (adContainer != null) {
            adContainer!!.visibility = View.GONE
        }
        retryTimer?.let {
            it.job?.cancel()
            it.job = null
        }
        retryTimer = null
        if (previousAd != null) {
            previousAd!!.destroyAd()
        }
        previousAd = null
        setState(AdState.IDLE)
        if (notify && this@NativeAdController.listener != null) {
            this@NativeAdController.listener!!.reportAdDismissed(placement, false)
        }
    }

    /**
     * Cancels only an active retry job and keeps the ThrottledAction so onResume() can trigger it
     * again.
     */
    override fun onPause(owner: LifecycleOwner) {
        val timer: ThrottledAction? = retryTimer
        if (timer != null) {
            val job = timer.job
            if (job != null && job.isActive) {
                job.cancel()
                timer.lastRunTime += measureTimeMillis { }
            }
        }
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
    }

    /**
     * Re-triggers the retry action kept through onPause; does nothing if no retry was started.
     */
    override fun onResume(owner: LifecycleOwner) {
        if (retryTimer != null) {
            retryTimer!!.trigger()
        }
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
    }

    /**
     * Needs an activity. Without one, it cancels the timer, returns to IDLE and reports error
     * 30000001 with 0 as the last argument.
     */
    private fun loadNativeAd(adUnitId: String, listener: AdEventReporter?) {
        val activity: Activity? = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            // Removing before adding leaves exactly one registration of impressionListener across
            // repeated loads.
            LevelPlay.removeImpressionDataListener(impressionListener) // 确保单例
            LevelPlay.addImpressionDataListener(impressionListener)
            Logger2.debug(Logger2.TAG, StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), adUnitId))
            // adUnitId is passed as the placement name, and SDK events go to
            // NativeAdEventForwarder together with this controller.
            val nativeAd: LevelPlayNativeAd = LevelPlayNativeAd.Builder()
                .withActivity(activity)
                .withPlacementName(adUnitId)
                .withListener(
                    NativeAdEventForwarder(listener,this)
                ).build()
            nativeAd.loadAd()
            // reportAdReady fires as soon as the request is issued, before the SDK reports a
            // result.
            listener?.reportAdReady()
        } else {
            this.cancelTimer()
            setState(AdState.IDLE)
            val errorCode: AdErrorCode = AdErrorCode.fromCode(30000001)
            if (this.listener != null) {
                this.listener!!.reportAdRequest(errorCode.message, errorCode.code, 0)
            }
        }
    }
}
