/*
 * Initializes LevelPlay mediation, hands out a loader object for each ad format, and turns
 * impression events into revenue reports. loadAd registers the impression listener and starts the
 * ad quality SDK at most once. It then builds an init request with a device-derived user id,
 * applies metadata when a stored flag is set, and starts LevelPlay init with a callback. Each
 * impression flows through onImpressionData into reportAdRevenue. That method bumps a per-format
 * counter in MMKV and sends the revenue to Adjust, Firebase Analytics, the inherited tracker and
 * AnalyticsLogger. The initialized flag gates loadAd and answers isLaunched.
 */
package ads.levelplay

import StrDecryptor.StringDecoder
import app.ads.ConsentArgChecks
import app.ads.TextHelper
import app.analytics.AnalyticsLogger
import app.util.DeviceId
import app.util.Logger2
import app.util.MmkvStore
import ad.report.AdLoader
import ad.report.AdRevenueTracker
import android.app.Activity
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayInitRequest
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

object LevelPlayNetwork : AdRevenueTracker() {

    /**
     * While this is false, every loadAd call runs the whole initialization path again.
     */
    var initialized = false

    /**
     * Kept apart from initialized so that a repeated loadAd does not initialize the ad quality SDK
     * a second time.
     */
    var qualityInitialized = false

    var requestCount = 0

    /**
     * A single stored instance, so that the remove and add calls in loadAd refer to the same
     * listener object.
     */
    val impressionListener = LevelPlayImpressionDataListener { data ->
        onImpressionData(data)
    }



    override fun getInterstitialAd(): AdLoader {
        return InterstitialAdAdapter()
    }

    override fun getRewardAd(): AdLoader {
        return RewardedAdController()
    }

    override fun getNativeAd(): AdLoader {
        return NativeAdController()
    }

    /**
     * Splash ads are not offered; callers receive null.
     */
    override fun getSplashAd(): AdLoader? {
        return null
    }

    override fun createDefaultAd(): AdLoader {
        return BannerAdAdapter()
    }

    override fun isLaunched(): Boolean = initialized

    override fun loadAd(activity: Activity, appKey: String) {
        // The app key is recorded before the initialized check, so it updates even when
        // initialization is skipped.
        tag = appKey
        if (!initialized) {
            // 重置
            LevelPlay.removeImpressionDataListener(impressionListener)
            LevelPlay.addImpressionDataListener(impressionListener)
            if (!qualityInitialized) {
                qualityInitialized = true
                val adQualityInitRequestBuilder = ISAdQualityConfig.Builder()
                adQualityInitRequestBuilder.setTestMode(false)
                adQualityInitRequestBuilder.addAdQualityInitListener(
                    QualityInitListener()
                )
                IronSourceAdQuality.getInstance()
                    .initialize(activity, appKey, adQualityInitRequestBuilder.build())
            }
            val builder = LevelPlayInitRequest.Builder(appKey)
            // Prefers the cached device id and computes one only when none is cached.
            val uid = DeviceId.deviceId ?: DeviceId.computeDeviceId()
            val initRequest = builder.withUserId(uid).build()
            val noPolicy = StringDecoder.decode("", "")
            // The metadata is applied only when MmkvStore.getBoolean returns true for the decoded
            // key.
            if (MmkvStore.getBoolean(noPolicy)) {
                LevelPlay.setMetaData(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
            LevelPlay.init(
                activity, initRequest,
                LevelPlayInitCallback(activity, appKey)
            )
        }
    }



    fun onImpressionData(impressionData: LevelPlayImpressionData) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", "")
                + impressionData.mediationAdUnitId
                + StringDecoder.decode("", "")
                + impressionData.mediationAdUnitName
                + StringDecoder.decode("", "")
                + impressionData.adFormat
                + StringDecoder.decode("", "")
                + impressionData.adNetwork
                + StringDecoder.decode("", "")
                + (impressionData.revenue ?: 0.0))
        // Impressions whose format maps to code 5 are skipped. Every other format goes on,
        // including unknown ones mapped to 0. Null revenue becomes 0.0 and null strings are
        // replaced by decoded defaults.
        if (5 != adFormatCode(impressionData.adFormat)) {
            reportAdRevenue(
                impressionData.adNetwork ?: StringDecoder.decode("", ""),
                impressionData.revenue ?: 0.0,
                impressionData.adFormat ?: StringDecoder.decode("", ""),
                impressionData.placement ?: StringDecoder.decode("", ""),
                impressionData.instanceName ?: StringDecoder.decode("", "")
            )
        }
    }

    // 广告格式名称映射为类型编号，未知为 0
    fun adFormatCode(s: String?): Int = when (s) {
        // Branches are tested top to bottom, so the first matching name wins; two different names
        // map to code 1.
        StringDecoder.decode("", "") -> 3
        StringDecoder.decode("", "") -> 1
        StringDecoder.decode("", "") -> 2
        StringDecoder.decode("", "") -> 1
        StringDecoder.decode("", "") -> 6
        StringDecoder.decode("", "") -> 5
        else -> 0
    }

    fun reportAdRevenue(
        adNetworkName: String,
        revenue: Double,
        adFormat: String,
        sdkName: String,
        location: String
    ) {
        ConsentArgChecks.checkArgs(
            adFormat, TextHelper.resolveText("","",adNetworkName,"",""),"","",sdkName
        )

        val adType = adFormatCode(adFormat)

        // 按广告类型累计展示次数
        val countKey = StringDecoder.decode("", "") + adType
        // A missing key starts at 0, so the first impression of a type stores 1. For example, a
        // stored 4 for type 3 becomes 5. The put key is built by the same expression as countKey.
        val newCount = MmkvStore.getInt(countKey, 0) + 1
        MmkvStore.putInt(StringDecoder.decode("", "") + adType, newCount)

        // Adjust 收入埋点
        val adRevenue = AdjustAdRevenue(StringDecoder.decode("", ""))
        adRevenue.setRevenue(revenue, StringDecoder.decode("", ""))
        adRevenue.setAdRevenueNetwork(adNetworkName)
        adRevenue.setAdRevenueUnit(adFormat)
        // The placement is set from sdkName, which onImpressionData fills from the impression's
        // placement; the instance name arrives as location.
        adRevenue.setAdRevenuePlacement(sdkName)
        adRevenue.addPartnerParameter(StringDecoder.decode("", ""), adFormat)
        Adjust.trackAdRevenue(adRevenue)

        // Firebase Analytics 广告收入上报
        val firebaseAnalytics = Firebase.analytics
        val bundle = Bundle()
        bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        bundle.putString(StringDecoder.decode("", ""), adNetworkName)
        bundle.putString(StringDecoder.decode("", ""), adFormat)
        bundle.putString(StringDecoder.decode("", ""), location)
        bundle.putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        bundle.putDouble(StringDecoder.decode("", ""), revenue)
        // The same bundle is logged under two event names, so each impression produces two
        // Firebase events.
        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), bundle)
        firebaseAnalytics.logEvent(StringDecoder.decode("", ""), bundle)

        // Passes the revenue to the inherited tracker after the external reports are sent.
        reportRevenue(revenue)

        // AnalyticsLogger receives the numeric format code from adFormatCode together with the
        // revenue.
        AnalyticsLogger.reportStageEvent(adType, revenue)
    }
}
