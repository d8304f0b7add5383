/*
 * Wraps a MAX interstitial ad behind the base ad's load, reload, show and isLoaded calls, using
 * the activity held in AdSdkManager.currentActivityRef. load follows the same steps as the app
 * open ad: no overlap with a load in progress, a timeout timer, LOADING state, a loadedAt stamp,
 * then a fresh SDK object loaded on the UI thread. When no activity is available, the load is
 * rolled back and reported as a request error instead. Revenue is stored on the instance and
 * forwarded with type tag 2.
 */
package app.ads2

import app.ads.AdSdkManager
import StrDecryptor.StringDecoder
import app.util.Logger2
import app.util.ThreadUtils

import ad.report.AdEventReporter
import ad.report.AdState
import ad.report.SplashAd

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * 插屏广告实现
 */
class InterstitialAd : SplashAd() {

    private var interstitialAd: MaxInterstitialAd? = null

    override fun load(unitId: String, listener: AdEventReporter?) {
        this.unitId = unitId
        this.listener = listener

        // 验证加载状态
        if (state == AdState.LOADING) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }

        // 启动超时计时
        startTimer()
        setState(AdState.LOADING)

        // 记录开始加载时间
        loadedAt = System.currentTimeMillis()

        // The activity is only checked for null here; the SDK object itself is built from the unit
        // id alone.
        val activity = AdSdkManager.currentActivityRef.get()

        if (activity != null) {
            interstitialAd = MaxInterstitialAd(this.unitId)
            interstitialAd?.setListener(AdEventListener(this))
            // 单独为此广告设置收益监听器
            interstitialAd?.setRevenueListener { ad -> trackRevenue(this, ad) }

            // 在主线程加载广告
            ThreadUtils.runOnUiThread {
                loadAdAndNotify(this)
            }
        } else {
            // Undoes the timer and the LOADING state set above, so the state check does not block
            // a later load.
            cancelTimer()
            setState(AdState.IDLE)

            // 上报 Activity 为空错误
            val adErrorCode = AdErrorCode.fromCode(30000001)
            // Reports error 30000001 with a duration of 0, since no SDK request was made.
            listener?.reportAdRequest(adErrorCode.message, adErrorCode.code, 0)
        }
    }

    override fun reload() {
        load(unitId ?: return, listener)
    }

    override fun show() {
        if (isLoaded()) {
            // The activity is read again at show time, so it may differ from the one that was
            // present at load.
            interstitialAd?.showAd(AdSdkManager.currentActivityRef.get())
        } else {
            listener?.reportLoadError(placement, AdErrorCode.fromCode(10000003))
        }
    }

    /**
     * 检查广告是否已加载
     */
    override fun isLoaded(): Boolean {
        return interstitialAd?.isReady == true
    }

    companion object {
        /**
         * 加载广告并通知监听器
         */
        @JvmStatic
        fun loadAdAndNotify(interstitial: InterstitialAd) {
            interstitial.interstitialAd?.loadAd()
            interstitial.listener?.reportAdReady()
        }

        /**
         * 跟踪广告收益
         */
        @JvmStatic
        fun trackRevenue(interstitial: InterstitialAd, ad: MaxAd) {
            // 获取广告 eCPM（美元）
            interstitial.revenue = ad.revenue
            // 发送广告收益上报
            val networkName = ad.networkName ?: StringDecoder.decode("", "")
            val revenue = ad.revenue 
            val adUnitId = ad.adUnitId ?: StringDecoder.decode("", "")
            val placement = ad.placement ?: StringDecoder.decode("", "")
            val format = ad.format.label
            MaxSdkAdapter.reportRevenue(2, networkName, revenue, adUnitId, placement, format)
            // 记录收益信息
            MaxSdkAdapter.logAdRevenue(ad)
        }
    }
}
