package ads.levelplay

import ad.report.AdHost
import app.ads.AdCache
import app.ads.AdController
import app.ads.AdSdkManager
import app.ads.AdType
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.SdkInitState
import com.unity3d.mediation.LevelPlayInitError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Sdk
import java.lang.ref.SoftReference

/** LevelPlay: a failed init and its retry, load, a failed load and its retry, display, reward, revenue, close; native. */
@RunWith(RobolectricTestRunner::class)
class LevelPlayMediationTest {
    @Test
    fun rewardedThroughLevelPlay() {
        val activity = AdHost.start(withActivity = false)
        AdHost.register("lp", LevelPlayNetwork, AdType.REWARD to "reward-1")
        // LevelPlay answers an init with a failure: the project's init listener starts the init again.
        LevelPlayInitCallback(activity, "is-key").onInitFailed(LevelPlayInitError(509, "init failed"))
        assertEquals(SdkInitState.FAIL, AdController.initState)
        AdHost.idle()
        assertEquals(SdkInitState.SUCCESS, AdController.initState)
        val slot = AdHost.slot(AdType.REWARD)
        assertTrue(slot.ad is RewardedAdController)
        assertTrue(slot.adKey.startsWith("30000001")) // no activity: the load failed

        AdSdkManager.currentActivityRef = SoftReference(activity)
        AdHost.idle(3) // RetryTask reloads
        AdHost.idle()
        assertTrue(slot.isReady())

        EvlaLinSdk.showRewardAd("revive")
        AdHost.idle()
        assertEquals(listOf("SdkManager.onRewardVideoShow()", "SdkManager.onRewardVideoFinish()"), Sdk.unityMessages())
        assertTrue(AdHost.logs("Adjust").any { it.startsWith("trackAdRevenue") && "revenue=0.001" in it && "unit=REWARDED" in it })
        assertEquals(0.001, slot.ad!!.revenue, 0.0)
        assertTrue(slot.isReady()) // reloaded after the close

        // A native ad (retried for business "") whose first load, 5 s on, finds no activity, is loaded by the retry.
        AdSdkManager.currentActivityRef = SoftReference(null)
        AdHost.register("", LevelPlayNetwork, AdType.NATIVE to "native-1")
        AdCache.loadConfigs()
        AdHost.idle(5)
        AdSdkManager.currentActivityRef = SoftReference(activity)
        AdHost.idle(3)
        AdHost.idle()
        assertTrue(AdHost.slot(AdType.NATIVE).isReady())
    }
}
