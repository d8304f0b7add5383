/*
 * Drives the SDK's test panel under Robolectric by building TestPanelActivity, paging its
 * ViewPager2 to one of three fragments, and then reading, typing into or clicking that fragment's
 * views. Each test checks the SDK state or listener callbacks that result. setUp resets the shared
 * SDK state through Sdk.attach and installs a recording listener, so assertions can compare the
 * exact order of callbacks. open must run before text, click or type, because those helpers read
 * the page it sets. tearDown removes any service served by Sdk.serveHidden, so it does not leak
 * into the next test.
 */
package com.evlaLin.mediation.test

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import ad.report.AdSlot
import app.ads.AdCache
import app.ads.AdSdkManager
import app.ads.AdType
import app.ads.ForegroundTracker
import billing.PurchaseTracker
import com.adjust.sdk.AdjustAttribution
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.enums.AdBanType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import support.Sdk
import java.lang.ref.SoftReference
import java.lang.reflect.Proxy
import java.time.Duration

/** The test panel's three pages, each opened as the SDK opens the panel, and their key buttons. */
@RunWith(RobolectricTestRunner::class)
class TestPanelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Each entry is the callback name, a space and its first argument; a call without arguments
     * records "null".
     */
    private val calls = mutableListOf<String>()
    private lateinit var page: View

    @Before
    fun setUp() {
        Sdk.attach(app)
        // With the SDK not started, the show buttons on page two end in their Fail callbacks
        // rather than showing ads.
        AdSdkManager.sdkStarted = false
        // Page three's log box starts from true, so its first click must turn logging off and its
        // second back on.
        AdSdkManager.verboseLogging = true
        // Records each callback as "method firstArgument".
        AdSdkManager.sdkListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EvlaLinSdkListener::class.java))
        { _, m, a -> calls += "${m.name} ${a?.get(0)}"; null } as EvlaLinSdkListener
    }

    @After
    fun tearDown() = Sdk.unserveHidden()

    /**
     * idleFor also advances the paused main-looper clock by 200 ms, so posts delayed up to that
     * long run too.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun open(index: Int) {
        // setup() takes the activity through create, start and resume, so the pager can attach its
        // fragments.
        val activity = Robolectric.buildActivity(TestPanelActivity::class.java).setup().get()
        AdSdkManager.currentActivityRef = SoftReference(activity)
        // Switching without smooth scroll makes the page change at once; the idle after it lets
        // the fragment be created.
        activity.findViewById<ViewPager2>(R.id.vp_test_panel).setCurrentItem(index, false)
        idle()
        // Index 0, 1 or 2 picks the fragment class; any other index throws
        // IndexOutOfBoundsException.
        val type = listOf(FragmentOne::class.java, FragmentTwo::class.java, FragmentThree::class.java)[index]
        // single fails if the page's fragment is absent or present twice, and requireView fails if
        // its view was never created.
        page = activity.supportFragmentManager.fragments.single { it.javaClass == type }.requireView()
    }

    private fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = page.findViewById<View>(id).performClick()
    private fun type(id: Int, s: String) = page.findViewById<EditText>(id).setText(s)

    @Test
    fun pageOneShowsTheConfigCopiesAndOverridesTheAttribution() {
        // Adjust is set up before the page binds, so the attribution text is already there when it
        // is read.
        AdSdkManager.initAdjust()
        open(0)
        assertEquals("1.0.0", text(R.id.tv_sdk_version))
        assertEquals("app-1", text(R.id.tv_platform_id))
        assertEquals("adjust-token", text(R.id.tv_adjust_app_token))
        assertEquals("reward-1()", text(R.id.tv_ad_rv_pos))
        assertTrue(text(R.id.tv_adjust_attribution).startsWith("AdjustAttribution"))
        // The clipboard is looked up by a hidden name: serve it there.
        Sdk.serveHidden(Context.CLIPBOARD_SERVICE)
        click(R.id.bt_app_id_copy)
        assertEquals("app-1", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        type(R.id.et_adjust_creative, "cre2")
        click(R.id.bt_fix_adjust_info)
        assertEquals("cre2", EvlaLinSdk.getCreative())
        // The stored attribution now says "cre1", so recovery must overwrite the "cre2" typed
        // earlier, both in the field and in the SDK.
        AdSdkManager.adjustAttribution = AdjustAttribution().apply { creative = "cre1" }
        click(R.id.bt_recovery_adjust_info)
        assertEquals("cre1", text(R.id.et_adjust_creative))
        assertEquals("cre1", EvlaLinSdk.getCreative())
    }

    @Test
    fun pageTwoShowsSlotsAndWiresShowButtonsTogglesAndLevels() {
        // The slot is keyed by the reward placement id, so page two lists its unit "rv-unit" and
        // key "k1".
        AdCache.pendingAds[AdType.REWARD.placementId] =
            arrayListOf(AdSlot(AdConfigBean("", AdType.REWARD, "max", "rv-unit", false)).apply { adKey = "k1" })
        open(1)
        assertEquals("rv-unit", text(R.id.tv_ad_rv_pos1))
        assertEquals("k1)", text(R.id.tv_ad_rv_pos1_desc))
        // Show buttons reach the SDK with the scene chosen on the page (the SDK is not started here).
        type(R.id.et_rv_scene, " rv1 ")
        listOf(R.id.tv_rv_show, R.id.tv_inter_show, R.id.tv_ad_banner_show, R.id.tv_ad_native_show).forEach { click(it) }
        // The reward button sends the typed scene trimmed to "rv1"; the other three buttons send
        // their own default scenes.
        assertEquals(listOf("onRewardVideoShowFail rv1", "onInterstitialShowFail scenen",
            "onBannerShowFail banner_scene_1", "onNativeShowFail native_scene_1"), calls)
        // Remove-ad toggles flip the stored flag and rebind the boxes.
        click(R.id.cb_reward)
        assertTrue(EvlaLinSdk.isRemoveAd(AdBanType.REWARD))
        assertTrue(page.findViewById<CheckBox>(R.id.cb_reward).isChecked)
        // The first click on cb_all sets every ban type, and the second click clears all of them.
        click(R.id.cb_all)
        assertTrue(AdBanType.values().all { EvlaLinSdk.isRemoveAd(it) })
        assertTrue(page.findViewById<CheckBox>(R.id.cb_all).isChecked)
        click(R.id.cb_all)
        assertFalse(AdBanType.values().any { EvlaLinSdk.isRemoveAd(it) })
        // A level button sends the level typed on the page; with none typed it sends nothing.
        click(R.id.tv_lv_start)
        // The level stays 0 because the click was made with the level field empty.
        assertEquals(0, ForegroundTracker.level)
        type(R.id.et_level_id, "4")
        click(R.id.tv_lv_start)
        // The posted work has to run before the typed level 4 reaches ForegroundTracker.
        idle()
        assertEquals(4, ForegroundTracker.level)
    }

    @Test
    fun pageThreeBuysTheChosenProductsCancelsVibrationReviewsAndSwitchesLog() {
        PurchaseTracker.productInfos.addAll(listOf(ProductInfo("c1", SkuProductType.CONSUMABLE, "C", null, null),
            ProductInfo("n1", SkuProductType.NON_CONSUMABLE, "N", null, null),
            ProductInfo("s1", SkuProductType.SUBSCRIPTION, "S", null, null)))
        open(2)
        // Billing is not ready here: each buy button ends in onPurchaseFail for the product of its own spinner.
        listOf(R.id.tv_consume_purchase, R.id.tv_non_consume_purchase, R.id.tv_sub_purchase).forEach {
            // Reset to 0 before each click, so each buy starts from the same last-tracked time.
            AdSdkManager.lastTrackTime = 0
            click(it)
        }
        idle()
        assertEquals(listOf("onPurchaseFail c1", "onPurchaseFail n1", "onPurchaseFail s1"), calls)
        AdSdkManager.appAttached = true
        Sdk.serveHidden(Context.VIBRATOR_MANAGER_SERVICE)
        val vibrator = app.getSystemService(Vibrator::class.java)
        // A five-second vibration is started so that the cancel button has something to stop.
        vibrator.vibrate(5000)
        click(R.id.bt_cancel_vibrate)
        assertFalse(shadowOf(vibrator).isVibrating)
        click(R.id.bt_review)
        idle()
        // The review button must log exactly one call, and it must be launchReviewFlow.
        assertTrue(ShadowLog.getLogsForTag("ReviewManager").single().msg.startsWith("launchReviewFlow"))
        click(R.id.cb_log)
        assertFalse(AdSdkManager.verboseLogging)
        click(R.id.cb_log)
        assertTrue(AdSdkManager.verboseLogging)
    }
}
