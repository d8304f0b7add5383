package app.region

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.preference.PreferenceManager
import app.ads.AdInitCallback
import app.ads.AdSdkManager
import app.ads.ConsentOnceCallback
import app.network.AdSdkState
import app.network.NetworkRig
import app.util.MmkvStore
import billing.PurchaseTracker
import java.net.InetAddress
import java.security.NoSuchAlgorithmException
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The consent and region part of the start (applyConsent itself is tested elsewhere). */
@RunWith(RobolectricTestRunner::class)
class RegionTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        NetworkRig.fresh()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdSdkManager.privacyConsent = false
        AdSdkState.isReady = true // the ad-strategy fetch is done (else FlagWaiter waits 3 s)
        AdSdkState.regionCheckEnabled = true // the strategy asks for the region check
    }

    /**
     * UMP consent → ad start callback → region check: the cached country (hidden key, empty) is in the
     * allowed list (hidden entries), so the region dialog asks; accepting applies consent and remembers it.
     */
    @Test
    fun consentThenRegionDialogAccepted() {
        ConsentManager.requestConsent(activity, AdInitCallback(Ref.BooleanRef(), activity))
        NetworkRig.drain { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertFalse(MmkvStore.getBoolean(""))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(AdSdkManager.privacyConsent)
        assertTrue(MmkvStore.getBoolean(""))
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains(""))
    }

    /**
     * From an empty store: Adjust's attribution (organic) stores its network and ends the 16 s wait, so
     * consent starts the SDK (billing; no activity is attached for the ads). The network sits under the one hidden
     * key that the region check reads as the cached country, which is not in the allowed list: no dialog asks.
     */
    @Test
    fun attributionThenConsentStartsTheSdk() {
        PurchaseTracker.initialized = false
        AdSdkManager.initAdjust()
        ConsentManager.requestConsent(activity, AdInitCallback(Ref.BooleanRef(), activity))
        NetworkRig.drain { PurchaseTracker.initialized }
        assertTrue(PurchaseTracker.initialized)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    /**
     * The IP lookup (its URL is hidden) behind the send: a failed lookup answers the region check once, with
     * false; an answer stores province then country under one hidden key, then stops at the hidden digest name.
     */
    @Test
    fun ipLookupAnswers() {
        val dead = MockWebServer().apply { start(InetAddress.getLoopbackAddress(), 0) }
        val url = dead.url("/")
        dead.shutdown()
        val handled = Ref.BooleanRef()
        RegionHelper.ipCallback = ConsentOnceCallback(handled, activity)
        RegionHelper.httpClient.newCall(Request.Builder().url(url).build()).enqueue(IpLookupCallback())
        NetworkRig.drain { handled.element }
        assertTrue(AdSdkManager.privacyConsent)

        val (server, _) = NetworkRig.serve(
            """{"code":0,"msg":"","data":{"city":"","district":"","global":"","ip_address":"","nation":"",
               "nation_name_en":"","nation_name_en_abbr":"DE","province":"BY"}}"""
        )
        val call = RegionHelper.httpClient.newCall(Request.Builder().url(server.url("/")).build())
        val response = call.execute()
        assertThrows(NoSuchAlgorithmException::class.java) { IpLookupCallback().onResponse(call, response) }
        assertEquals("DE", MmkvStore.getString("", ""))
        server.shutdown()
    }
}
