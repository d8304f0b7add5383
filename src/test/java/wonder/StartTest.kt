package wonder

import android.content.Context
import app.ads.AdCache
import app.ads.AdController
import app.ads.AdSdkManager
import app.ads.AdType
import app.ads2.MaxSdkAdapter
import app.network.AdSdkState
import ads.banner.AdBootstrap
import billing.PurchaseTracker
import com.evlaLin.mediation.sdk.bean.AdPosBean
import com.evlaLin.mediation.sdk.enums.SdkInitState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import support.Sdk

/** The program's start, as Android runs it, from behind each hidden-string stop and the licence check. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() = Sdk.unserveHidden()

    @Test
    fun applicationAndActivityStartBillingAdaptersAndAds() {
        // Behind isMainProcess: the ActivityManager is looked up by a hidden name.
        Sdk.serveHidden(Context.ACTIVITY_SERVICE)
        // Behind the licence check: the config that the check leaves. Inter, reward and native ids name the
        // mediation "max" (a config value), the banner id the business that the collapsed names give, "".
        val cfg = Sdk.config().let { c ->
            val max = { ids: List<AdPosBean>? -> ids!!.map { it.copy(ad_type = "max") } }
            c.copy(ad_config = c.ad_config.copy(interIds = max(c.ad_config.interIds), rewardIds = max(c.ad_config.rewardIds),
                nativeIds = max(c.ad_config.nativeIds)))
        }
        AdSdkManager.sdkConfig = cfg
        val app = WonderApplication()
        app.attachBaseContext(RuntimeEnvironment.getApplication())
        app.onCreate()
        assertTrue(AdSdkManager.appAttached)
        // Behind login and the strategy fetch (hidden URL and digest): ready.
        AdSdkState.isReady = true

        val start = Robolectric.buildActivity(WonderActivity::class.java)
        // registerSdkListener ends with the network monitor, which looks the connectivity manager up by the same
        // hidden name (here it finds the activity manager): the activity's creation stops there.
        assertThrows(ClassCastException::class.java) { start.setup() }
        val activity = start.get()
        assertSame(activity, AdSdkManager.currentActivityRef.get())
        assertTrue(AdSdkManager.sdkListener!!.javaClass.name.startsWith("wonder.WonderActivity$"))
        // UMP consent → AdInitCallback → NetworkCheckCallback → applyConsent(true)
        val products = { ShadowLog.getLogsForTag("WonderActivity Test").any { it.msg == "onProductsFetched: list size: 3" } }
        Sdk.idleUntil { AdSdkManager.sdkStarted && products() }
        assertTrue(AdSdkManager.privacyConsent)
        assertTrue(AdSdkManager.sdkStarted)
        assertTrue(PurchaseTracker.initialized)
        assertTrue(PurchaseTracker.billingManager!!.billingClient!!.isReady)
        assertTrue(products()) // billing connected, the configured products fetched, the bridge told
        // Every business name is hidden, so the adapter `when` takes its first branch: AdMob's banner bootstrap.
        assertSame(AdBootstrap, AdController.adapters[""])
        assertEquals(setOf("splash", "banner_primary", "reward", "interstitial", "native"), AdController.configsByType.keys)

        // Behind that collapsed `when`: its MAX branch, as applyConsent would run it.
        AdController.adapters["max"] = MaxSdkAdapter
        MaxSdkAdapter.loadAd(activity, cfg.ad_config.max_appKey)
        val loaded = { t: AdType -> AdCache.pendingAds[t.placementId]?.any { it.isReady() } == true }
        Sdk.idleUntil { listOf(AdType.INTERSTITIAL, AdType.REWARD, AdType.NATIVE, AdType.BANNER_PRIMARY).all(loaded) }
        assertEquals(SdkInitState.SUCCESS, AdController.initState)
        assertTrue(AdBootstrap.isLaunched() && MaxSdkAdapter.isLaunched())
        listOf(AdType.INTERSTITIAL, AdType.REWARD, AdType.NATIVE, AdType.BANNER_PRIMARY).forEach { assertTrue(it.name, loaded(it)) }
    }
}
