/*
 * Robolectric tests that drive the game's ad calls through WonderActivity and EvlaLinSdk, with ads
 * loaded by AdStage.loadMax, and check what reaches Unity (Sdk.unityMessages), the bridge's log
 * and AdSdkManager's state. Each test starts from AdStage.start(bridge = true), so listener calls
 * go through the WonderActivity bridge, and AdStage.idle advances the main looper so that posted
 * work runs before each check.
 */
package app.ads

import android.view.View
import android.widget.ImageView
import app.loading.LoadingDialog
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.NativePosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import support.Sdk
import wonder.WonderActivity

/** The game's ad calls, down to the ad stand-ins and back to Unity. */
@RunWith(RobolectricTestRunner::class)
class AdShowTest {
    /**
     * Messages logged under the "WonderActivity Test" tag; the native checks read the bridge's
     * callbacks from here.
     */
    private fun bridgeLog() = ShadowLog.getLogsForTag("WonderActivity Test").map { it.msg }

    @Test
    fun rewardAndInterstitial() {
        val activity = AdStage.start(bridge = true)
        // With sdkStarted false, both calls fail at once before any ad is loaded, and Unity gets
        // one ShowFail each, in call order.
        AdSdkManager.sdkStarted = false
        WonderActivity.showReward("s")
        WonderActivity.showInterstitial("s")
        assertEquals(listOf("SdkManager.onRewardVideoShowFail()", "SdkManager.onInterstitialShowFail()"), Sdk.unityMessages())

        AdSdkManager.sdkStarted = true
        AdStage.loadMax(activity, AdType.REWARD, AdType.INTERSTITIAL)
        ShadowLog.clear()
        AdSdkManager.lastRewardShowTime = 0
        AdSdkManager.lastInterstitialShowTime = 0
        WonderActivity.showReward("s")
        AdStage.idle()
        // The reward show put up a LoadingDialog; once the looper is idle the ad has shown and
        // loadingDialog is back to null.
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog)
        assertNull(AdSdkManager.loadingDialog)
        WonderActivity.showInterstitial("s")
        WonderActivity.showInterstitial("s") // within 800 ms: ignored
        AdStage.idle()
        assertEquals(listOf("SdkManager.onRewardVideoShow()", "SdkManager.onRewardVideoFinish()",
            "SdkManager.onInterstitialShow()", "SdkManager.onInterstitialClose()"), Sdk.unityMessages())
    }

    @Test
    fun bannerAndNative() {
        val activity = AdStage.start(bridge = true)
        AdStage.loadMax(activity, AdType.BANNER, AdType.NATIVE)
        WonderActivity.showBanner("s")
        AdStage.idle()
        WonderActivity.showBanner("t", 1) // replaces the banner on screen
        AdStage.idle()
        WonderActivity.showBanner("u") // and again
        AdStage.idle()
        assertEquals(listOf("u"), AdController.activeBanners.map { it.ad!!.placement })
        WonderActivity.hideBanner("u")
        WonderActivity.showBanner("v", 0, true) // short-device check: this screen is short
        val banner = "SdkManager.onBannerShow()"
        val removed = "SdkManager.onBannerRemoved(s)"
        // Trace: s is shown; t replaces it (removed, then shown); u does the same; hiding u adds
        // one removed; v fails the short-screen check.
        assertEquals(listOf(banner, removed, banner, removed, banner, removed, "SdkManager.onBannerShowFail()"), Sdk.unityMessages())
        // Even though v's show failed, bannerVisibility records it as visible.
        assertEquals(true, AdSdkManager.bannerVisibility["v"])

        EvlaLinSdk.showNative("n", NativePosition.Bottom)
        AdStage.idle()
        EvlaLinSdk.hideNative("n")
        AdStage.idle()
        assertEquals(listOf("onNativeShow: adScene: n", "onNativeRemoved: adScene: n"), bridgeLog().filter { "Native" in it })
    }

    @Test
    fun loadingDialogCloseButtonAfter8s() {
        AdStage.start(bridge = true)
        AdSdkManager.postShowLoading()
        val dialog = AdSdkManager.loadingDialog!!
        assertTrue(dialog.isShowing)
        val close = dialog.findViewById<ImageView>(R.id.iv_close)
        AdStage.idle(7)
        assertEquals(View.GONE, close.visibility)
        AdStage.idle(1)
        assertEquals(View.VISIBLE, close.visibility)
        // The close click dismisses the dialog, and the idle lets the manager clear its
        // loadingDialog reference.
        close.performClick()
        AdStage.idle()
        assertFalse(dialog.isShowing)
        assertNull(AdSdkManager.loadingDialog)
    }
}
