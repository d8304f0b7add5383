package app.ads

import ad.report.AdEventReporter
import ad.report.AdLoader
import ad.report.AdSlot
import androidx.lifecycle.ProcessLifecycleOwner
import app.network.AdSdkState
import app.util.MmkvStore
import app.util.TimeUtil
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.bean.AdStrategyConfig
import com.evlaLin.mediation.sdk.bean.DailyData
import com.evlaLin.mediation.sdk.bean.Strategy
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.evlaLin.mediation.sdk.enums.NativePosition
import com.evlaLin.mediation.sdk.enums.SdkInitState
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The ad rules: remove-ad flags, display limits, cached-ad order, banner refresh, level events. */
@RunWith(RobolectricTestRunner::class)
class AdRulesTest {
    private val calls get() = AdStage.calls

    private fun show() {
        AdSdkManager.lastInterstitialShowTime = 0; AdSdkManager.lastRewardShowTime = 0; AdSdkManager.lastNativeShowTime = 0
        EvlaLinSdk.showInterAd("s"); EvlaLinSdk.showRewardAd("s"); EvlaLinSdk.showNative("s", NativePosition.Bottom)
        EvlaLinSdk.showBannerAd("s", BannerPosition.Bottom, false)
        AdStage.idle()
    }

    @Test
    fun removeAdFlags() {
        val activity = AdStage.start(bridge = false)
        AdStage.loadMax(activity, AdType.BANNER, AdType.NATIVE)
        EvlaLinSdk.showBannerAd("b", BannerPosition.Bottom, false)
        EvlaLinSdk.showNative("n", NativePosition.Bottom)
        AdStage.idle()
        calls.clear()
        EvlaLinSdk.setRemoveAd(AdBanType.BANNER, true) // closes the banner on screen
        assertEquals(listOf("onBannerRemoved(b)"), calls)
        assertEquals(listOf(false, false, false, false, true), AdBanType.values().drop(1).map { EvlaLinSdk.isRemoveAd(it) })
        EvlaLinSdk.setRemoveAd(AdBanType.ALL, true) // hides the native on screen
        assertTrue(AdBanType.values().all { EvlaLinSdk.isRemoveAd(it) })
        show()
        assertEquals(listOf("onBannerRemoved(b)", "onNativeRemoved(n)", "onInterstitialShowFail(s,10000012)", "onRewardVideoClose(s,true)",
            "onNativeShowFail(s,10000012)", "onBannerShowFail(s,10000012)"), calls)
        EvlaLinSdk.setRemoveAd(AdBanType.ALL, false)
        assertFalse(AdBanType.values().any { EvlaLinSdk.isRemoveAd(it) })
    }

    @Test
    fun displayLimitsOfAStrategy() {
        val activity = AdStage.start(bridge = false)
        AdController.initState = SdkInitState.NONE
        EvlaLinSdk.showRewardAd("s") // no ad of the kind: fails after its 3 s wait, by the mediation's state
        AdStage.idle(3)
        assertNull(AdSdkManager.loadingDialog)
        AdStage.loadMax(activity, AdType.INTERSTITIAL)
        // Strategy of scene "s", remembered (else the pick needs the hidden digest); every cond key is "", one value.
        AdSdkState.sceneConfigs["s"] = AdStrategyConfig(null, "s", listOf(Strategy(mutableMapOf("" to 2), 1, 100, "id1")), "")
        MmkvStore.putString("s", "id1")
        val daily = { n: Int -> MmkvStore.putString("", Gson().toJson(DailyData(TimeUtil.formatNow(), mutableMapOf("s" to n)))) }
        val inter = { s: String -> AdSdkManager.lastInterstitialShowTime = 0; EvlaLinSdk.showInterAd(s); AdStage.idle() }
        ForegroundTracker.level = 1
        inter("s") // level 1 < 2
        ForegroundTracker.level = 5
        daily(3)
        inter("s") // 3 shows today > 2
        daily(2)
        inter("s")
        assertEquals(listOf("onRewardVideoShowFail(s,10000017)", "onInterstitialShowFail(s,10000005)", "onInterstitialShowFail(s,10000009)",
            "onInterstitialShow(s)", "onInterstitialClose(s)"), calls)
        // A known scene (the hidden names: "") whose strategy is switched off: nothing at all.
        AdSdkState.sceneConfigs[""] = AdStrategyConfig(null, "", listOf(Strategy(mutableMapOf(), 0, 100, "off")), "")
        MmkvStore.putString("", "off")
        calls.clear()
        inter("")
        assertEquals(emptyList<String>(), calls)
        AdSdkState.sceneConfigs.clear()
    }

    private class Ad(val ready: Boolean, ecpm: Double) : AdLoader() {
        init { this.ecpm = ecpm }
        override fun reload() {}
        override fun load(key: String, listener: AdEventReporter?) {}
        override fun isLoaded() = ready
        override fun show() {}
    }

    @Test
    fun orderOfCachedAds() {
        AdStage.start(bridge = false)
        val slot = { pos: String, ready: Boolean, ecpm: Double ->
            AdSlot(AdConfigBean("", AdType.INTERSTITIAL, "t", pos, false)).apply { ad = Ad(ready, ecpm) }
        }
        val low = slot("low", true, 1.0); val high = slot("high", true, 3.0); val idle = slot("idle", false, 9.0)
        AdCache.pendingAds["interstitial"] = arrayListOf(low, idle, high)
        var got: AdSlot? = null
        AdCache.fetchAdsWithCallback(AdType.INTERSTITIAL, 5, { got = it; true }, true)
        assertSame(high, got) // the ready ad with the best eCPM
        assertEquals(listOf(high, low, idle), AdCache.peekAds(AdType.INTERSTITIAL, 3)) // ready first, then eCPM
        assertEquals(listOf(high), AdCache.peekAds(AdType.INTERSTITIAL, 1))
        high.ad!!.placement = "on screen"
        assertEquals(listOf(low, idle), AdCache.peekAds(AdType.INTERSTITIAL, 3))
        // Share rule: past 2 interstitials a day, ads of the capped business (request id "") are held back.
        AdSdkState.rateWeights = listOf(1, 2, 50)
        MmkvStore.putString("", Gson().toJson(DailyData(TimeUtil.formatNow(), mutableMapOf("" to 3))))
        low.requestId = "other"
        AdCache.fetchAdsWithCallback(AdType.INTERSTITIAL, 5, { got = it; true }, true)
        assertSame(low, got)
        AdSdkState.rateWeights = listOf(0, 2, 100)
        // No slot of a kind at all: the caller hears at once.
        AdCache.pendingAds["interstitial"] = arrayListOf()
        got = low
        AdCache.fetchAdsWithCallback(AdType.INTERSTITIAL, 5, { got = it; true }, true)
        assertNull(got)
    }

    @Test
    fun bannerRefreshFollowsInterTimeSceneEnable() {
        val activity = AdStage.start(bridge = false)
        AdStage.loadMax(activity, AdType.BANNER)
        EvlaLinSdk.showBannerAd("b", BannerPosition.Bottom, false)
        ForegroundTracker.onResume(ProcessLifecycleOwner.get()) // no process lifecycle under Robolectric
        AdStage.idle()
        calls.clear()
        EvlaLinSdk.setInterTimeSceneEnable(false)
        AdStage.idle(180)
        assertEquals(emptyList<String>(), calls)
        EvlaLinSdk.setInterTimeSceneEnable(true)
        AdStage.idle(180)
        assertEquals(listOf("onBannerRemoved(b)"), calls) // shown again, silently
        assertEquals("b", AdController.lastBannerPlacement) // so the next refresh finds it
        assertEquals(listOf("b"), AdController.activeBanners.map { it.ad!!.placement })
        ForegroundTracker.onPause(ProcessLifecycleOwner.get())
    }

    @Test
    fun userSceneAndDebuggers() {
        val activity = AdStage.start(bridge = false)
        AdStage.loadMax(activity, AdType.NATIVE)
        // The level event is the scene name "" (all names are hidden): native at the bottom, level tracked.
        EvlaLinSdk.setUserScene("", 7, "{\"k\":1}")
        assertEquals(7, ForegroundTracker.level)
        assertEquals("", AdController.currentNative!!.ad!!.placement)
        assertTrue(ShadowLog.getLogsForTag("ThinkingAnalytics").any { it.msg.startsWith("track ") && "\"k\":1" in it.msg })
        EvlaLinSdk.setUserScene("shop", 9, null) // any other scene only becomes the current tag
        assertEquals(7, ForegroundTracker.level)
        assertEquals("shop", ForegroundTracker.currentTag)

        EvlaLinSdk.showMaxMediationDebugger()
        EvlaLinSdk.showISMediationDebugger()
        assertEquals(listOf("showMediationDebugger"), ShadowLog.getLogsForTag("AppLovinSdk").map { it.msg }.filter { "Debugger" in it })
        assertEquals(listOf("launchTestSuite"), ShadowLog.getLogsForTag("LevelPlay").map { it.msg }.filter { "TestSuite" in it })
        assertTrue(MmkvStore.getBoolean("")) // remembered for LevelPlay's next start
    }
}
