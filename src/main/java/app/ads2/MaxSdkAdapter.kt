/*
 * Connects the app's ad layer to the AppLovin MAX SDK: it hands out the MAX-backed ad object for
 * each format, initializes the SDK on a background thread, and reports ad revenue. When
 * initialization completes, it marks the shared controller state as successful and sets the flag
 * read by isLaunched. It then loads cached configs and asks the controller to show a splash ad.
 * MaxBannerAd calls both revenue methods for each revenue callback. logAdRevenue writes a log line
 * and Firebase events, and reportRevenue keeps a per-ad-type counter in MMKV and sends an Adjust
 * revenue event.
 */
package app.ads2

import android.app.Activity
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.evlaLin.mediation.sdk.enums.SdkInitState
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import app.ads.AdCache
import app.ads.AdController
import app.ads.AdSdkManager
import app.ads.ConsentArgChecks
import app.ads.TextHelper
import ad.report.AdLoader
import ad.report.AdRevenueTracker
import app.analytics.AnalyticsLogger
import StrDecryptor.StringDecoder
import app.util.AnalyticsReporter
import app.util.Logger2
import app.util.MmkvStore

object MaxSdkAdapter : AdRevenueTracker() {
    override fun getSplashAd(): AdLoader = AppOpenAd()

    override fun isLaunched() = initialized
    /**
     * Only onSdkInitialized sets this flag, and nothing here resets it. It is a plain field
     * written from the SDK's completion callback.
     */
    private var initialized = false

    override fun loadAd(activity: Activity, sdkKey: String) {
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        // Each call creates its own single-thread executor and runs initSdk on it. initSdk shuts
        // the executor down itself, so each executor serves exactly this one task.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            initSdk(sdkKey, activity, executor)
        }
    }

    override fun createDefaultAd(): AdLoader {
        return MaxBannerAd()
    }

    override fun getInterstitialAd(): AdLoader {
        return InterstitialAd()
    }

    override fun getRewardAd(): AdLoader {
        return RewardedAdController()
    }

    override fun getNativeAd(): AdLoader {
        return NativeAdPresenter()
    }

    private fun initSdk(sdkKey: String, activity: Activity, executor: ExecutorService) {
        val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, activity)
        initConfig.setMediationProvider(StringDecoder.decode("", ""))
        val sdk = AppLovinSdk.getInstance(activity)
        sdk.settings.setVerboseLogging(AdSdkManager.verboseLogging)
        // The lambda runs onSdkInitialized when the SDK reports completion. The shutdown below
        // only stops new tasks and does not cancel the initialization already started.
        sdk.initialize(
            initConfig.build()
        ) { onSdkInitialized() }
        executor.shutdown()
    }

    private fun onSdkInitialized() {
        // Clearing the failure reason keeps an earlier failure from lingering alongside the
        // SUCCESS state.
        AdController.initState = SdkInitState.SUCCESS
        AdController.initFailReason = ""
        AnalyticsReporter.trackEvent(
            0, StringDecoder.decode("", ""),
            "", true
        )
        // From here on, isLaunched returns true.
        initialized = true
        Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        AdCache.loadConfigs()
        // The splash is requested only after loadConfigs has been called, so it runs with the
        // configs loaded.
        AdController.showSplash(
            StringDecoder.decode("", ""), false
        )
    }

    @JvmStatic
    fun logAdRevenue(ad: MaxAd) {
        // The message joins decoded labels with the network, unit, placement, format label and
        // revenue. A null format appears as null text in the log.
        val message = StringDecoder.decode("", "") + ad.networkName +
                StringDecoder.decode("", "") + ad.adUnitId +
                StringDecoder.decode("", "") + ad.placement +
                StringDecoder.decode("", "") + (if (ad.format != null) ad.format.label else null) +
                StringDecoder.decode("", "") + ad.revenue + ';'
        Logger2.debug(Logger2.TAG, message)
        Firebase.analytics.run {
            Bundle().apply {
                val revenue = ad.revenue
                putString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                putString(StringDecoder.decode("", ""), ad.networkName)
                putString(StringDecoder.decode("", ""), ad.format.displayName)
                putString(StringDecoder.decode("", ""), ad.adUnitId)
                putDouble(StringDecoder.decode("", ""), revenue)
                putString(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
                // The same bundle is logged under two event names. Each call therefore produces
                // two Firebase events plus one AdRevenueTracker.reportRevenue call.
                logEvent(
                    StringDecoder.decode(
                        "", ""
                    ), this
                )
                logEvent(
                    StringDecoder.decode("", ""), this
                )
                AdRevenueTracker.reportRevenue(
                    revenue
                )
            }
        }
    }

    @JvmStatic
    fun reportRevenue(
        adType: Int, networkName: String, revenue: Double, adUnit: String,
        placement: String, format: String
    ) {
        ConsentArgChecks.checkArgs(
            adUnit, TextHelper.resolveText(
                "", "", networkName,
                "", ""
            ), "", "", placement
        )
        // The counter key is a decoded prefix followed by the ad type, so each type has its own
        // count. For example, a stored 4 becomes 5, and a missing key starts from 0 and stores 1.
        val countKey = StringDecoder.decode("", "") + adType
        val count = MmkvStore.getInt(countKey, 0) + 1
        MmkvStore.putInt(StringDecoder.decode("", "") + adType, count)
        // The Adjust event carries the revenue in a decoded currency, plus network, unit and
        // placement. Two partner parameters hold the format label and the ad unit.
        val event =
            AdjustAdRevenue(StringDecoder.decode("", ""))
        event.setRevenue(revenue, StringDecoder.decode("", ""))
        event.setAdRevenueNetwork(networkName)
        event.setAdRevenueUnit(adUnit)
        event.setAdRevenuePlacement(placement)
        event.addPartnerParameter(
            StringDecoder.decode(
                "",
                ""
            ), format
        )
        event.addPartnerParameter(
            StringDecoder.decode(
                "",
                ""
            ), adUnit
        )
        Adjust.trackAdRevenue(event)
        // The ad type and revenue are finally passed on to AnalyticsLogger's stage reporting.
        AnalyticsLogger.reportStageEvent(adType, revenue)
    }
}
