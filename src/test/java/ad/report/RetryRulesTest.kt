package ad.report

import ads.levelplay.LevelPlayNetwork
import app.ads.AdSdkManager
import app.ads.AdType
import com.evlaLin.mediation.sdk.EvlaLinSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Sdk
import java.lang.ref.SoftReference

/** RetryTask: a failed load is retried after 3 s, then 9 s, then given up; a later show request reloads the slot. */
@RunWith(RobolectricTestRunner::class)
class RetryRulesTest {
    @Test
    fun retriesTwiceThenAShowRequestReloads() {
        val activity = AdHost.start(withActivity = false)
        AdHost.register("lp", LevelPlayNetwork, AdType.INTERSTITIAL to "inter-1")
        LevelPlayNetwork.loadAd(activity, "is-key")
        AdHost.idle()
        val slot = AdHost.slot(AdType.INTERSTITIAL)
        assertEquals(1, slot.retryCount)
        AdHost.idle(3)
        assertEquals(2, slot.retryCount)
        AdHost.idle(9)
        assertEquals(3, slot.retryCount)
        AdHost.idle(60)
        assertEquals(3, slot.retryCount)
        assertFalse(slot.isReady())

        AdSdkManager.currentActivityRef = SoftReference(activity)
        EvlaLinSdk.showInterAd("level_end")
        AdHost.idle(5) // the show waits up to 5 s for a load, then fails and reloads
        assertEquals(listOf("SdkManager.onInterstitialShowFail()"), Sdk.unityMessages())
        AdHost.idle()
        assertTrue(slot.isReady())
        assertEquals(0, slot.retryCount)
    }
}
