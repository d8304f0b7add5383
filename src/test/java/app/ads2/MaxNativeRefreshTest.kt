package app.ads2

import ad.report.AdHost
import app.ads.AdType
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.NativePosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MAX native: a shown native ad is replaced on screen by a fresh one when its refresh timer fires. */
@RunWith(RobolectricTestRunner::class)
class MaxNativeRefreshTest {
    @Test
    fun refreshShowsTheNewAd() {
        val activity = AdHost.start()
        AdHost.register("max", MaxSdkAdapter, AdType.NATIVE to "native-1")
        MaxSdkAdapter.loadAd(activity, "max-key")
        AdHost.idleUntil { MaxSdkAdapter.isLaunched() }
        AdHost.idle()
        val native = AdHost.slot(AdType.NATIVE).ad as NativeAdPresenter

        EvlaLinSdk.showNative("menu", NativePosition.Bottom)
        AdHost.idle()
        val first = native.shownAd!!
        // The refresh timer's action, begun behind its 30 s of real time.
        NativeAdPresenter.refreshAd(native)
        AdHost.idle()
        assertNotSame(first, native.shownAd)
        assertEquals(1, native.adContainer!!.childCount)
        assertEquals(2, AdHost.logs("WonderActivity Test").count { it == "onNativeShow: adScene: menu" })
        assertEquals(2, AdHost.logs("Adjust").count { it.startsWith("trackAdRevenue") && "unit=native-1" in it })
    }
}
