/*
 * Robolectric tests for WonderActivity as the bridge between the SDK and the game. Each test
 * starts from the activity that setUp builds, then drives it through SDK listener callbacks,
 * lifecycle steps or the static methods the game calls. Results are checked in three places:
 * ShadowLog lines under each library's tag, Sdk.unityMessages(), and Robolectric shadows of the
 * application, activity and vibrator. setUp clears static fields of AdSdkManager and DeviceId
 * before building the activity, because registerSdkListener reads them during setup and static
 * fields outlive a single test. Tests that need an attached app, a billing manager or a stored
 * value set that static state themselves before calling in.
 */
package wonder

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Vibrator
import app.ads.AdSdkManager
import app.ads.ForegroundTracker
import app.review.ReviewHelper
import app.util.AnalyticsReporter
import app.util.DeviceId
import app.util.MmkvStore
import billing.BillingBuilder
import billing.PurchaseTracker
import com.adjust.sdk.AdjustAttribution
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import com.evlaLin.mediation.test.TestPanelActivity
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import support.Sdk

/** The host's bridge: the SDK's callbacks to Unity, and the static calls that the game makes. */
@RunWith(RobolectricTestRunner::class)
class WonderBridgeTest {
    /**
     * The Application that Robolectric created for this test, shared by every call below that
     * needs a Context.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<WonderActivity>
    /**
     * Read through the controller on each use, so it names whatever instance the controller holds
     * now.
     */
    private val activity get() = controller.get()

    @Before
    fun setUp() {
        // Runs before the activity is built, so setup() already sees the attached application.
        Sdk.attach(app)
        AdSdkManager.appAttached = false
        AdSdkManager.sdkListener = null
        AdSdkManager.verboseLogging = true
        DeviceId.cachedDeviceId = null
        // Begin behind isMainProcess (its ActivityManager is looked up by a hidden name): with the app not yet
        // attached, registerSdkListener stores the bridge's listener and the activity, and returns.
        Sdk.serveHidden(Context.ACTIVITY_SERVICE)
        // setup() takes the activity through create, start and resume, so registerSdkListener has
        // stored the bridge's listener by the time a test runs.
        controller = Robolectric.buildActivity(WonderActivity::class.java).setup()
    }

    @After
    fun tearDown() = Sdk.unserveHidden()

    /**
     * Runs the tasks already posted to the main looper, for steps whose answer is posted rather
     * than given at once.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Keeps only the message text of each entry, in the order it was logged.
     */
    private fun log(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun eachSdkCallbackSendsItsMessageToUnity() {
        // Non-null because setUp's activity setup stored it.
        val l = AdSdkManager.sdkListener!!
        val err = AdErrorCode(10000003, "not ready")
        // The two close calls, rewarded and not, together yield exactly one onRewardVideoFinish
        // and one onRewardVideoClose message, in that order.
        l.onRewardVideoShow("s"); l.onRewardVideoClose("s", true); l.onRewardVideoClose("s", false)
        // Failure messages carry the error's text ("not ready"), not its code 10000003.
        l.onRewardVideoShowFail("s", err)
        l.onInterstitialShow("s"); l.onInterstitialClose("s"); l.onInterstitialShowFail("s", err)
        l.onBannerShow("s"); l.onBannerShowFail("s", err); l.onBannerRemoved("s")
        // Only the last argument, the message "cancelled", reaches Unity; the code 1 and the
        // reason do not.
        l.onPurchaseFail("p1", 1, "USER_CANCELED", "cancelled")
        // Unity receives the sixth argument, the purchase's original JSON, unchanged.
        l.onPurchaseSuccess(PurchaseInfo("p1", SkuProductType.CONSUMABLE, null, "o1", "t1", "{\"orderId\":\"o1\"}", "sig", 1))
        // Each bean becomes one object in a JSON array: ("t2", "gems", 2) gives
        // {"purchase_token":"t2","w_product_name":"gems","quantity":2}.
        l.onUnAckPurchaseListFetched(listOf(UnAckOrderBean("t2", "gems", 2)))
        // Log-only callbacks send nothing.
        l.onNativeShow("s"); l.onNativeShowFail("s", err); l.onNativeRemoved("s")
        // An empty unacknowledged list sends no message, unlike the one-item list above.
        l.onAckPurchaseCallBack(true, ""); l.onUnAckPurchaseListFetched(emptyList()); l.onGameStrategyUpdate(true, emptyMap())
        l.onSdkLogin(false, null, "x"); l.onAdjustCallBack(true); l.onProductsFetched(emptyList())
        l.onPurchasedProductsFetched(ProductType.INAPP, emptyList()); l.onReviewTriggerFail(""); l.onPushMessageClick("m")
        assertEquals(
            listOf(
                "SdkManager.onRewardVideoShow()", "SdkManager.onRewardVideoFinish()", "SdkManager.onRewardVideoClose()",
                "SdkManager.onRewardVideoShowFail(not ready)", "SdkManager.onInterstitialShow()",
                "SdkManager.onInterstitialClose()", "SdkManager.onInterstitialShowFail(not ready)",
                "SdkManager.onBannerShow()", "SdkManager.onBannerShowFail(not ready)", "SdkManager.onBannerRemoved(s)",
                "SdkManager.onPurchaseFail(cancelled)", "SdkManager.onPurchaseSuccess({\"orderId\":\"o1\"})",
                "SdkManager.onUnAckPurchaseListFetched([{\"purchase_token\":\"t2\",\"w_product_name\":\"gems\",\"quantity\":2}])",
            ),
            Sdk.unityMessages(),
        )
    }

    @Test
    fun lifecycleIsRelayedToTheSdk() {
        AnalyticsReporter.getSdk()
        // Gives destroy a billing manager to close; the flag is static, so the test clears it
        // again at the end.
        PurchaseTracker.billingManager = BillingBuilder(app).build()
        PurchaseTracker.initialized = true
        controller.pause().resume()
        // Three entries: the first comes from setUp's setup(), the other two from
        // pause().resume().
        assertEquals(listOf("onResume WonderActivity", "onPause WonderActivity", "onResume WonderActivity"), log("IronSource"))
        // The notification permission (request 999) sets the user flag once per change.
        val perm = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        // Two grants in a row record one user_set, a denial records another, and request code 1 is
        // ignored, so exactly two entries are expected.
        activity.onRequestPermissionsResult(999, perm, intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.onRequestPermissionsResult(999, perm, intArrayOf(PackageManager.PERMISSION_GRANTED))
        activity.onRequestPermissionsResult(999, perm, intArrayOf(PackageManager.PERMISSION_DENIED))
        activity.onRequestPermissionsResult(1, perm, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Each user_set line is followed by " [distinctId=...", so cutting at " [" leaves only the
        // properties JSON.
        assertEquals(listOf("{\"\":true}", "{\"\":false}"), log("ThinkingAnalytics").filter { it.startsWith("user_set ") }
            .map { it.removePrefix("user_set ").substringBefore(" [") })
        assertEquals(0, MmkvStore.getInt("", -1))
        // Destroy ends the billing connection, then the Unity player.
        controller.pause().stop().destroy()
        assertFalse(PurchaseTracker.billingManager!!.billingClient!!.isReady)
        // Exactly one destroy reaches the Unity player.
        assertEquals(listOf("destroy"), log("UnityPlayer"))
        PurchaseTracker.initialized = false
    }

    @Test
    fun reviewRunsTheFlowAndReportsAFailedFallback() {
        activity.requestReview()
        idle()
        assertTrue(log("ReviewManager").single().startsWith("launchReviewFlow"))
        // When no store can open the listing, the fallback reports onReviewTriggerFail (bridge: log only).
        shadowOf(app).checkActivities(true)
        ReviewHelper.openStoreListing(activity)
        assertEquals(listOf("onReviewTriggerFail: "), log("WonderActivity Test").filter { it.startsWith("onReview") })
    }

    @Test
    fun vibrateForms() {
        AdSdkManager.appAttached = true
        // The vibrator service is looked up by a hidden name: serve it there.
        Sdk.serveHidden(Context.VIBRATOR_MANAGER_SERVICE)
        // The shadow of the same Vibrator the app looks up, so it sees the app's calls.
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        WonderActivity.vibrate(120)
        assertTrue(vibrator.isVibrating)
        assertEquals(120L, vibrator.milliseconds)
        // The last argument is the repeat index, not part of the pattern: (100, 200, -1) gives the
        // pattern [100, 200] with repeat -1, which Android reads as play once.
        WonderActivity.vibrate(100, 200, -1)
        assertArrayEquals(longArrayOf(100, 200), vibrator.pattern)
        assertEquals(-1, vibrator.repeat)
        WonderActivity.vibrateCancel()
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun versionShortScreenAndLogSwitch() {
        assertEquals("1.0", WonderActivity.getVersion())
        // With no current activity, isShortDevice still answers from the activity that is passed
        // in.
        UnityPlayer.currentActivity = null
        assertTrue(EvlaLinSdk.isShortDevice(activity))
        EvlaLinSdk.setOpenLog(false)
        // Counting entries before and after each getGaId call shows whether it logged: the count
        // stays the same while logging is off and grows once logging is on.
        val before = log("").size
        EvlaLinSdk.getGaId()
        assertEquals(before, log("").size)
        EvlaLinSdk.setOpenLog(true)
        EvlaLinSdk.getGaId()
        assertTrue(log("").size > before)
    }

    @Test
    fun analyticsFormsReachThinkingDataAndAdjust() {
        assertNotNull(AnalyticsReporter.getSdk())
        WonderActivity.trackEvent1("ev1")
        WonderActivity.trackEvent2("ev2", "{\"a\":1}")
        WonderActivity.setSuperProperties("{\"sp\":2}")
        WonderActivity.userEventAdd("{\"coins\":3}")
        WonderActivity.userEventUnset("{\"u\":0}")
        WonderActivity.userEventSetOnce("{\"first\":4}")
        WonderActivity.userEventSet("{\"name\":\"n\"}")
        WonderActivity.NewTrackEvent("USER_LEVEL_WIN", "{\"k\":1}", "7")
        // Runs anything the calls above posted before the logs are read.
        idle()
        WonderActivity.trackAdjustEvent("tok1")
        val ta = log("ThinkingAnalytics")
        // Passes if any ThinkingAnalytics line has the prefix and contains the part; on failure
        // the message lists every line.
        fun has(prefix: String, part: String) =
            assertTrue("$prefix $part in $ta", ta.any { it.startsWith(prefix) && it.contains(part) })
        // An event sent without properties is still logged with a JSON object.
        has("track ev1 ", "{")
        has("track ev2 ", "\"a\":1")
        has("setSuperProperties ", "\"sp\":2")
        has("user_add ", "\"coins\":3")
        // user_unset lines carry the formatted time after "at", so only the prefix is fixed.
        has("user_unset at ", "\"u\":0")
        has("user_setOnce ", "\"first\":4")
        has("user_set ", "\"name\":\"n\"")
        // The level event: the level is kept and the scene's JSON reaches the event's properties.
        assertEquals(7, ForegroundTracker.level)
        has("track  ", "\"k\":1")
        assertTrue(log("Adjust").any { it.startsWith("trackEvent AdjustEvent{eventToken=tok1") })
    }

    @Test
    fun showTestAdOpensThePanel() {
        activity.showTestAD()
        idle()
        assertEquals(TestPanelActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushClickIsReported() {
        AnalyticsReporter.getSdk()
        val tap = Intent(activity, WonderActivity::class.java)
        EvlaLinSdk.initFirebaseMessage(activity, tap)
        // The same Intent object is kept, not a copy.
        assertTrue(AdSdkManager.pendingIntent === tap)
        // The push id travels in an extra whose key is hidden: the same key on both sides.
        controller.newIntent(Intent().putExtra("", "push7"))
        assertTrue(log("WonderActivity Test").contains("onPushMessageClick pushId: push7"))
        assertTrue(log("ThinkingAnalytics").any { it.startsWith("track  ") && it.contains("push7") })
    }

    @Test
    fun getters() {
        AdSdkManager.appAttached = true
        // The version name comes from the SDK's string resource.
        assertEquals(app.getString(R.string.wonder_os_google_version), EvlaLinSdk.getSDKVersionName(app))
        // Nothing stored: the Adjust attribution answers.
        AdSdkManager.adjustAttribution = AdjustAttribution().apply {
            network = "net"; campaign = "camp"; adgroup = "grp"; creative = "cre"
        }
        assertEquals(listOf("net", "camp", "grp", "cre"),
            listOf(EvlaLinSdk.getNetwork(), EvlaLinSdk.getCampaign(), EvlaLinSdk.getAdgroup(), EvlaLinSdk.getCreative()))
        // A stored value (hidden keys: one slot) overrides it.
        MmkvStore.putString("", "X")
        assertEquals(listOf("X", "X", "X", "X", "X", "X"), listOf(EvlaLinSdk.getNetwork(), EvlaLinSdk.getCampaign(),
            EvlaLinSdk.getAdgroup(), EvlaLinSdk.getCreative(), EvlaLinSdk.getCountryCode(), EvlaLinSdk.getGaId()))
        // Written as a float straight through the MMKV instance, so getPayTotalDollars reads back
        // exactly 2.5.
        MmkvStore.mmkv!!.encode("", 2.5f)
        assertEquals(2.5f, EvlaLinSdk.getPayTotalDollars())
        // Install time is stored in seconds: 3 * 86400 = 259200 seconds before now gives 3 install
        // days.
        MmkvStore.putLong("", System.currentTimeMillis() / 1000 - 3 * 86400)
        assertEquals(3, EvlaLinSdk.getInstallDays())
    }
}
