/*
 * Shows an AdMob adaptive anchored banner inside a full-width FrameLayout overlay attached to an
 * activity's content view, and reports its lifecycle and paid revenue. The constructor builds the
 * hidden container. load builds an AdView with a BannerAdListener and a paid-event callback, then
 * requests the ad on the UI thread. The listener sets loaded2 and state, and on success calls
 * show, which moves the container into the cached or current activity, applies top or bottom
 * gravity from position and inserts the AdView. hide destroys the AdView and returns state to
 * IDLE, so the banner must be loaded again before it can be shown.
 */
package ads.banner

import ad.report.AdEventReporter
import ad.report.AdRevenueTracker
import ad.report.AdState
import ad.report.BannerAd as BaseAd
import android.app.Activity
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ads.AdSdkManager
import app.analytics.AnalyticsLogger
import app.util.Logger2
import app.util.MmkvStore
import app.util.ScreenUtils
import app.util.ThreadUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.unity3d.ads.core.extensions.removeViewFromParent
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.BannerPosition
import java.util.UUID

class BannerAd : BaseAd() {

    /**
     * Set by load before the request starts and cleared by hide; isLoaded needs it non-null.
     */
    var adView: AdView? = null
    /**
     * Written by BannerAdListener (true on onAdLoaded, false on failure) and cleared by hide.
     */
    var loaded2 = false
    /**
     * Created only when an activity is current at construction; if it stays null, show always
     * takes its error branch.
     */
    var container: FrameLayout? = null

    init {
        val application = AdSdkManager.application
        val activity = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            container = FrameLayout(activity)
            val decorView: ViewGroup? = activity.findViewById<FrameLayout>(android.R.id.content)
            // Full width with wrap-content height; the bottom gravity is only a default, because
            // show sets gravity again from position.
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            container!!.setLayoutParams(layoutParams)
            // Kept GONE so the empty overlay takes no space until show makes it visible.
            container!!.setVisibility(View.GONE)
            if (decorView != null) {
                decorView.addView(container)
            }
        }
    }

    /**
     * Stores unitId and listener before the guards, so reload can repeat this call later with the
     * same values.
     */
    override fun load(unitid: String, listener: AdEventReporter?) {
        unitId = unitid
        this.listener = listener
        if (unitid.isEmpty()) {
            val err = StrDecryptor.StringDecoder.decode("", "")
            Logger2.debug(Logger2.TAG,
                err
            )
            return
        }
        // Rejects a second request while one is in flight; the listener moves state to LOADED or
        // IDLE when the request finishes.
        if (state == AdState.LOADING) {
            val err = StrDecryptor.StringDecoder.decode("", "")
            Logger2.debug(Logger2.TAG,
                err
            )
            return
        }
        // The timer is cancelled by BannerAdListener on both success and failure.
        startTimer()
        setState(AdState.LOADING)
        // Records the request start; the listener overwrites it when the request finishes.
        loadedAt = System.currentTimeMillis()
        val activity = AdSdkManager.currentActivityRef.get()
        if (activity != null) {
            val adView = AdView(activity)
            adView.setAdUnitId(unitid)
            adView.setAdListener(BannerAdListener(listener, this, adView))
            adView.setOnPaidEventListener { adValue: AdValue ->
                Companion.trackPaidEvent(
                    adView,
                    this,
                    adValue
                )
            }
            // The adaptive size takes width in dp, e.g. 1080 px at density 2.75 gives 392 dp after
            // truncation.
            val density = activity.resources.displayMetrics.density
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity,
                (ScreenUtils.getScreenWidth(activity) / density).toInt()
            )
            adView.setAdSize(adSize)
            // Stored before the request so isLoaded, show and hide act on this instance.
            this.adView = adView
            // Network extras for the AdMob adapter: a value read from default preferences, one of
            // two labels chosen by position, and a request id.
            val extras = Bundle()
            val prefValue = PreferenceManager.getDefaultSharedPreferences(AdSdkManager.application).
                    getString(StrDecryptor.StringDecoder.decode("", ""), StrDecryptor.StringDecoder.decode("", ""))

            extras.putString(StrDecryptor.StringDecoder.decode("", ""), prefValue)
            extras.putString(
                StrDecryptor.StringDecoder.decode("", ""),
                if (position == BannerPosition.Bottom) StrDecryptor.StringDecoder.decode(
                    "",
                    ""
                ) else StrDecryptor.StringDecoder.decode("", "")
            )
            // A new random UUID is added on every request, so no two requests share this value.
            extras.putString(StrDecryptor.StringDecoder.decode("", ""), UUID.randomUUID().toString())
            val adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
            // The AdView load is posted to the UI thread, so load itself can be called from any
            // thread.
            ThreadUtils.runOnUiThread(Runnable { startLoad(adView, adRequest, listener) })
        }
    }

    /**
     * Does nothing until load has stored a unit id.
     */
    override fun reload() {
        if (unitId != null) {
            load(unitId!!, listener)
        }
    }

    /**
     * Returns silently when adId is empty, without reporting an error.
     */
    override fun show() {
        if (TextUtils.isEmpty(this.adId)) {
            return
        }
        val application = AdSdkManager.application
        val activity = AdSdkManager.currentActivityRef.get()
        // isLoaded also moves state to LOADED when it returns true.
        if (activity != null && isLoaded() && container != null) {
            // The cached context is preferred over the current activity as the host for the
            // container.
            val context = AdSdkManager.cachedContext.get()
            if (context != null) {
                if (container != null) {
                    // A View can have only one parent, so the container is detached first; adding
                    // it while still attached would throw IllegalStateException.
                    container!!.removeViewFromParent()
                }
                val contentView = (context as Activity).findViewById<FrameLayout>(android.R.id.content)
                contentView.addView(container)
            } else {
                if (container != null) {
                    container!!.removeViewFromParent()
                }
                // 添加到当前的Activity中
                val decorView: ViewGroup? = activity.findViewById<FrameLayout>(android.R.id.content)
                if (decorView != null) {
                    decorView.addView(container)
                }
            }
            if (container != null) {
                // Clears any AdView left from an earlier show before the current one is added.
                container!!.removeAllViews()
            }
            // Gravity is set again on every show, so a change to position between calls takes
            // effect here.
            val layoutParams = container!!.layoutParams as FrameLayout.LayoutParams
            if (BannerPosition.Bottom == position) {
                layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            } else {
                layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            container!!.setLayoutParams(layoutParams)
            container!!.setVisibility(View.VISIBLE)
            container!!.addView(adView)
        } else {
            // Without an activity, a loaded ad or a container, the failure is reported with error
            // code 10000003.
            if (listener != null) {
                listener!!.reportLoadError(adId, AdErrorCode.fromCode(10000003))
            }
        }
    }

    /**
     * Destroys the AdView and resets loaded2, so isLoaded stays false until a new load succeeds;
     * the dismissal is reported with false.
     */
    override fun hide() {
        if (container != null) {
            container!!.removeAllViews()
        }
        if (container != null) {
            container!!.setVisibility(View.GONE)
        }
        if (adView != null) {
            adView!!.destroy()
        }
        adView = null
        loaded2 = false
        this.setState(AdState.IDLE)
        if (this.listener != null) {
            listener!!.reportAdDismissed(this.adId, false)
        }
    }

    /**
     * A read with a side effect: a true result promotes state to LOADED, and a false result leaves
     * state unchanged.
     */
    override fun isLoaded(): Boolean {
        val loaded = adView != null && loaded2
        if (loaded) {
            this.setState(AdState.LOADED)
        }
        return loaded
    }

    companion object {
        /**
         * reportAdReady fires as soon as loadAd returns, before the outcome is known; the real
         * result reaches BannerAdListener later.
         */
        private fun startLoad(adView: AdView, adRequest: AdRequest, eventReporter: AdEventReporter?) {
            adView.loadAd(adRequest)
            eventReporter?.reportAdReady()
        }

        /**
         * Runs for each paid event: bumps a persisted counter, logs the value, and reports the
         * revenue to Firebase, AdRevenueTracker, Adjust and AnalyticsLogger stage 7.
         */
        private fun trackPaidEvent(adView: AdView, bannerAd: BannerAd, adValue: AdValue) {
            // The counter is read and written under the same decoded prefix with "7" appended.
            var key = StrDecryptor.StringDecoder.decode("", "")
            key += "7"
            var adShowTimes = MmkvStore.getInt(key, 0)
            adShowTimes++
            MmkvStore.putInt(StrDecryptor.StringDecoder.decode("", "") + "7", adShowTimes)
            Logger2.debug(Logger2.TAG,
                StrDecryptor.StringDecoder.decode("", "") + Gson().toJson(adValue)
            )
            // Micros to currency units, e.g. 1,250,000 micros gives 1.25.
            val value = adValue.valueMicros / 1000000.0

            // 获取唯一 FirebaseAnalytics 实例
            val firebaseAnalytics = Firebase.analytics

            // 创建包含收益信息的参数 Bundle
            val params = Bundle().apply {
                putDouble(StrDecryptor.StringDecoder.decode("", ""), value)
                putString(StrDecryptor.StringDecoder.decode("", ""), StrDecryptor.StringDecoder.decode(
                    "",
                    ""
                ))
                putString(
                    StrDecryptor.StringDecoder.decode("", ""),
                    when (adValue.precisionType) {
                        0 -> StrDecryptor.StringDecoder.decode(
                            "",
                            ""
                        )
                        1 -> StrDecryptor.StringDecoder.decode(
                            "",
                            ""
                        )
                        2 -> StrDecryptor.StringDecoder.decode(
                            "",
                            ""
                        )
                        3 -> StrDecryptor.StringDecoder.decode(
                            "",
                            ""
                        )
                        else -> StrDecryptor.StringDecoder.decode("", "")
                    }
                )
            }

            // 将收入事件上报给 Firebase
            firebaseAnalytics.logEvent(StrDecryptor.StringDecoder.decode("", ""), params)
            AdRevenueTracker.reportRevenue(value)
            // Null when the response info is missing, in which case the network name falls back to
            // a fixed string.
            val loadedAdapterResponseInfo = adView.responseInfo?.loadedAdapterResponseInfo
            // Kept on the ad so that later click and impression reports from BannerAdListener
            // carry the latest value.
            bannerAd.revenue = adValue.valueMicros / 1000000.0
            val adRevenue = AdjustAdRevenue(StrDecryptor.StringDecoder.decode("", ""))

            // The currency code is passed through from AdValue unchanged.
            adRevenue.setRevenue(bannerAd.revenue, adValue.currencyCode)
            adRevenue.setAdRevenueNetwork(loadedAdapterResponseInfo?.adSourceName ?: StrDecryptor.StringDecoder.decode("", ""))
            adRevenue.addPartnerParameter(StrDecryptor.StringDecoder.decode("", ""), StrDecryptor.StringDecoder.decode("", ""))
            adRevenue.addPartnerParameter(StrDecryptor.StringDecoder.decode("", ""), adView.adUnitId)
            // 将单条广告变现事件上报至 Adjust
            Adjust.trackAdRevenue(adRevenue)
            AnalyticsLogger.reportStageEvent(7, bannerAd.revenue)
        }
    }
}
