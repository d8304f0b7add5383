/*
 * Wraps a MAX app open ad behind the base ad's load, reload, show and isLoaded calls. load will
 * not overlap a load already in progress. Otherwise it starts the timeout timer, enters LOADING,
 * stamps loadedAt and builds a fresh SDK object, whose load runs on the UI thread. Paid
 * impressions come back through trackRevenue, which stores the revenue on the instance and
 * forwards it to MaxSdkAdapter.
 */
package app.ads2

import StrDecryptor.StringDecoder
import app.util.Logger2
import app.util.ThreadUtils

import ad.report.AdEventReporter
import ad.report.AdState
import ad.report.RewardAd

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAppOpenAd
import com.evlaLin.mediation.sdk.enums.AdErrorCode

/**
 * App Open 广告实现
 */
class AppOpenAd : RewardAd() {

    private var appOpenAd: MaxAppOpenAd? = null

    /**
     * The unit id and listener are stored before the LOADING check, so a call made during an
     * active load still replaces them.
     */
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

        // Each load creates a new SDK object and drops any earlier one held in appOpenAd.
        appOpenAd = MaxAppOpenAd(unitId)
        appOpenAd?.setListener(AppLovinAdListener(this))
        // 单独为此广告设置收益监听器
        appOpenAd?.setRevenueListener { ad -> trackRevenue(this, ad) }

        // 加载广告
        ThreadUtils.runOnUiThread {
            loadAdAndNotify(this)
        }
    }

    override fun reload() {
        // Does nothing if no unit id was ever set.
        load(unitId ?: return, listener)
    }

    override fun show() {
        if (isLoaded()) {
            appOpenAd?.showAd()
        } else {
            listener?.reportLoadError(placement, AdErrorCode.fromCode(10000003))
        }
    }

    /**
     * 检查广告是否已加载
     */
    override fun isLoaded(): Boolean {
        return appOpenAd?.isReady == true
    }

    companion object {
        /**
         * 加载广告并通知监听器
         */
        @JvmStatic
        fun loadAdAndNotify(appOpen: AppOpenAd) {
            appOpen.appOpenAd?.loadAd()
            appOpen.listener?.reportAdReady()
        }

        /**
         * 跟踪广告收益
         */
        @JvmStatic
        fun trackRevenue(appOpen: AppOpenAd, ad: MaxAd) {
            // 获取广告 eCPM（美元）
            appOpen.revenue = ad.revenue
            // 发送广告收益上报
            val networkName = ad.networkName ?: StringDecoder.decode("", "")
            val revenue = ad.revenue 
            val adUnitId = ad.adUnitId ?: StringDecoder.decode("", "")
            val placement = ad.placement ?: StringDecoder.decode("", "")
            val format = ad.format.label
            // Type tag 4 is used here, while interstitial revenue uses 2 and rewarded revenue uses
            // 1.
            MaxSdkAdapter.reportRevenue(4, networkName, revenue, adUnitId, placement, format)
            // 记录收益信息
            MaxSdkAdapter.logAdRevenue(ad)
        }
    }
}
