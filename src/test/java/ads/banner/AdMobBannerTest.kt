package ads.banner

import ad.report.AdHost
import android.view.View
import app.ads.AdType
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.BannerPosition
import com.google.android.gms.ads.LoadAdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Sdk

/** AdMob banner: init, load, a failed load and its retry, display, revenue report, hide. */
@RunWith(RobolectricTestRunner::class)
class AdMobBannerTest {
    @Test
    fun bannerThroughAdMob() {
        val activity = AdHost.start()
        AdHost.register("admob", AdBootstrap, AdType.BANNER to "banner-1")
        AdBootstrap.loadAd(activity, "")
        AdHost.idleUntil { AdBootstrap.isLaunched() }
        AdHost.idle()
        val slot = AdHost.slot(AdType.BANNER)
        val banner = slot.ad as BannerAd
        assertTrue(slot.isReady())

        // AdMob reports a failed load to the listener that the loader registers (the same one, made the same way).
        BannerAdListener(slot.reporter, banner, banner.adView!!).onAdFailedToLoad(LoadAdError(3, "No fill"))
        assertFalse(slot.isReady())
        AdHost.idle(3) // RetryTask reloads
        AdHost.idle()
        assertTrue(slot.isReady())

        EvlaLinSdk.showBannerAd("home", BannerPosition.Bottom, false)
        AdHost.idle()
        assertEquals(View.VISIBLE, banner.container!!.visibility)
        assertTrue(AdHost.logs("Adjust").any { it.startsWith("trackAdRevenue") && "revenue=0.001, currency=USD" in it && "banner-1" in it })

        EvlaLinSdk.hideBannerAd("home")
        AdHost.idle()
        assertEquals(listOf("SdkManager.onBannerShow()", "SdkManager.onBannerRemoved(s)"), Sdk.unityMessages())
        assertEquals(View.GONE, banner.container!!.visibility)
        assertTrue(slot.isReady()) // reloaded, and kept off screen
    }
}
