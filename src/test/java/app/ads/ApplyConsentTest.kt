package app.ads

import android.content.Intent
import ads.banner.AdBootstrap
import billing.PurchaseTracker
import com.evlaLin.mediation.sdk.bean.GpConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.SoftReference

/** The consent flow's last step, applyConsent: its gates, then billing, the mediation adapters and the ad configs. */
@RunWith(RobolectricTestRunner::class)
class ApplyConsentTest {
    @Before
    fun setUp() {
        AdStage.start(bridge = false)
        AdSdkManager.sdkStarted = false
        AdSdkManager.privacyConsent = false
        AdSdkManager.timerRunning = false
        PurchaseTracker.initialized = false
        PurchaseTracker.billingManager = null
        AdSdkManager.pendingIntent = null
    }

    @Test
    fun gatesThenBillingThenAdapters() {
        val activity = AdSdkManager.currentActivityRef.get()!!
        AdSdkManager.applyConsent(true) // no attribution network stored, Adjust's timer not run out: wait
        assertTrue(AdSdkManager.privacyConsent)
        assertFalse(PurchaseTracker.initialized)
        AdSdkManager.privacyConsent = false
        AdSdkManager.timerRunning = true
        AdSdkManager.applyConsent(false) // no consent yet
        assertFalse(PurchaseTracker.initialized)

        AdSdkManager.currentActivityRef = SoftReference(null)
        AdSdkManager.pendingIntent = Intent() // opened from a push message
        AdSdkManager.applyConsent(true) // no activity yet: billing only
        val billing = PurchaseTracker.billingManager!!
        assertTrue(PurchaseTracker.initialized)
        assertEquals(listOf("coins_100", "no_ads", "sub_pack01"), listOf(billing.productIds, billing.subIds, billing.consumeIds).flatten())
        assertFalse(AdSdkManager.sdkStarted)
        assertTrue(AdController.adapters.isEmpty())

        AdSdkManager.currentActivityRef = SoftReference(activity)
        // Last, the notification permission (API 33+) for the push that opened the app: its name is hidden,
        // and Android refuses an empty permission name (hidden-string stop, after the start's work).
        assertThrows(IllegalArgumentException::class.java) { AdSdkManager.applyConsent(false) }
        assertTrue(AdSdkManager.sdkStarted)
        assertSame(billing, PurchaseTracker.billingManager)
        assertSame(AdBootstrap, AdController.adapters[""]) // every business name is hidden: the first branch
        val configs = AdController.configsByType.mapValues { e -> e.value.map { it.adPosition } }
        assertEquals(mapOf("splash" to listOf("splash-1"), "banner_primary" to listOf("banner-1"), "reward" to listOf("reward-1"),
            "interstitial" to listOf("inter-1"), "native" to listOf("native-1")), configs)

        AdSdkManager.applyConsent(true) // started: once only
        assertEquals(configs, AdController.configsByType.mapValues { e -> e.value.map { it.adPosition } })
    }

    @Test
    fun billingNeedsAnAppIdAndProducts() {
        AdSdkManager.timerRunning = true
        val cfg = AdSdkManager.sdkConfig!!
        AdSdkManager.sdkConfig = cfg.copy(sdk_app_id = "")
        assertThrows(IllegalArgumentException::class.java) { AdSdkManager.applyConsent(true) }
        AdSdkManager.sdkConfig = cfg.copy(gp_config = GpConfig(null, null, null))
        AdSdkManager.applyConsent(true)
        assertFalse(PurchaseTracker.enabled)
        assertFalse(PurchaseTracker.initialized)
        assertNull(PurchaseTracker.billingManager)
        assertTrue(AdSdkManager.sdkStarted) // the ads start all the same
    }
}
