package app.ads2

import ad.report.AdHost
import android.app.Activity
import app.ads.AdCache
import app.ads.AdController
import app.ads.AdSdkManager
import app.ads.AdType
import app.ads.InitFailureLogger
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.SdkInitState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Sdk
import java.lang.ref.SoftReference

/** MAX: init, load, a failed load and its retry, display, revenue report, close and reload; app-open ad. */
@RunWith(RobolectricTestRunner::class)
class MaxMediationTest {
    @Test
    fun interstitialThroughMax() {
        // The first load finds no activity (the loader's own failure path); the activity comes back later.
        val activity: Activity = AdHost.start(withActivity = false)
        AdHost.register("max", MaxSdkAdapter, AdType.INTERSTITIAL to "inter-1", AdType.REWARD to "reward-1", AdType.SPLASH to "splash-1")
        MaxSdkAdapter.loadAd(activity, "max-key")
        AdHost.idleUntil { MaxSdkAdapter.isLaunched() }
        assertEquals(SdkInitState.SUCCESS, AdController.initState)
        val slot = AdHost.slot(AdType.INTERSTITIAL)
        assertTrue(slot.adKey.startsWith("30000001"))
        assertFalse(slot.isReady())

        AdSdkManager.currentActivityRef = SoftReference(activity)
        AdHost.idle(3) // RetryTask: 3 s back-off, then a reload
        AdHost.idle()
        assertTrue(slot.isReady())
        assertEquals(0, slot.retryCount)
        assertTrue(AdHost.slot(AdType.REWARD).isReady())

        EvlaLinSdk.showInterAd("level_end")
        AdHost.idle()
        assertEquals(listOf("SdkManager.onInterstitialShow()", "SdkManager.onInterstitialClose()"), Sdk.unityMessages())
        assertTrue(AdHost.logs("Adjust").any { it.startsWith("trackAdRevenue") && "revenue=0.001" in it && "unit=inter-1" in it })
        assertEquals(0.001, slot.ad!!.revenue, 0.0)
        assertFalse(AdController.fullScreenAdShowing)
        assertTrue(slot.isReady()) // reloaded after the close

        // App-open ad on return, begun behind showSplash's stop (no strategy for the hidden scene name).
        AdCache.fetchAdsWithCallback(AdType.SPLASH, 5, InitFailureLogger(""), true)
        AdHost.idle()
        assertTrue(AdHost.logs("Adjust").any { it.startsWith("trackAdRevenue") && "unit=splash-1" in it })
        assertTrue(AdHost.slot(AdType.SPLASH).isReady())
    }
}
