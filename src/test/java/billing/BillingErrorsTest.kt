/*
 * Drives purchases, Play billing answers and server-step callbacks through the billing code and
 * checks the failure lines that BillingRig's recorder collects. Each test attaches an activity
 * with the recorder, usually starts billing to get the manager, then clears the calls so only the
 * step under test is counted. fails() reads and empties the shared calls list, so each assertion
 * sees only the failures since the previous one. Toast text is checked alongside the codes to show
 * what reaches the user: the message when one is given, else the code's name.
 */
package billing

import app.ads.AdSdkManager
import billing.BillingRig.calls
import com.android.billingclient.api.BillingClient.BillingResponseCode as Play
import com.android.billingclient.api.BillingResult
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import wonder.WonderActivity
import java.util.concurrent.TimeUnit

/** The BillingCode errors that the builder and PurchaseErrorHandler report to the game (onPurchaseFail). */
@RunWith(RobolectricTestRunner::class)
class BillingErrorsTest {
    /** The failures reported since the last call, as "product code type message". */
    private fun fails(): List<String> = calls.filter { it.first == "onPurchaseFail" }.map { it.second.joinToString(" ") }
        .also { calls.clear() }

    private fun buy(id: String, subscribe: Boolean = false) {
        // Zeroes lastTrackTime before every buy, so each purchase starts from the same value
        // whatever the previous buy left there.
        AdSdkManager.lastTrackTime = 0
        if (subscribe) WonderActivity.subscribe(id) else WonderActivity.purchase(id)
        // Runs the pending billing work so any failure report is recorded before fails() reads it.
        BillingRig.idle()
    }

    @Test
    fun notReadyDisconnectedAndUnknownProduct() {
        BillingRig.attach(BillingRig::recorder)
        buy("coins_100")
        // Before startBilling the client is not ready; the trailing space is the empty message
        // joined onto the line.
        assertEquals(listOf("coins_100 100000 CLIENT_NOT_READY "), fails())
        val manager = BillingRig.startBilling()
        calls.clear()
        buy("gems")
        // "gems" is not among the products billing knows, so it fails before any launch.
        assertEquals(listOf("gems 120000 PRODUCT_NOT_EXIST "), fails())
        assertEquals("PRODUCT_NOT_EXIST", ShadowToast.getTextOfLatestToast())
        // Play drops the service: refused until the manager reconnects (after 1 s) and has the products again.
        BillingSetupListener(manager, arrayListOf("coins_100"), arrayListOf("sub_pack01")).onBillingServiceDisconnected()
        buy("sub_pack01", subscribe = true)
        // Right after the disconnect, a purchase is refused with 110000 rather than attempted.
        assertEquals(listOf("sub_pack01 110000 CLIENT_DISCONNECTED "), fails())
        // Advancing the main looper 1 s lets the manager reconnect and fetch the products again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        buy("sub_pack01", subscribe = true)
        // Reaching the order submit means the purchase passed every client check, so no failure is
        // expected.
        BillingRig.awaitStop("CreateOrderSubmitter.submit") // on to the server order
        assertEquals(listOf<String>(), fails())
        // After onDestroy the client is gone, so purchases fall back to CLIENT_NOT_READY.
        EvlaLinSdk.onDestroy()
        buy("coins_100")
        assertEquals(listOf("coins_100 100000 CLIENT_NOT_READY "), fails())
    }

    @Test
    fun playAnswersMapToBillingCodes() {
        BillingRig.attach(BillingRig::recorder)
        val manager = BillingRig.startBilling()
        // Sets the session's product directly, so reports name coins_100 without a buy.
        PurchaseTracker.sessionId = "coins_100"
        calls.clear()
        val expected = mapOf(
            Play.USER_CANCELED to "140000 USER_CANCELED", Play.SERVICE_UNAVAILABLE to "150000 SERVICE_UNAVAILABLE",
            Play.BILLING_UNAVAILABLE to "160000 BILLING_UNAVAILABLE", Play.ITEM_UNAVAILABLE to "170000 ITEM_UNAVAILABLE",
            Play.DEVELOPER_ERROR to "180000 DEVELOPER_ERROR", Play.ERROR to "190000 ERROR",
            Play.ITEM_ALREADY_OWNED to "200000 ITEM_ALREADY_OWNED", Play.NETWORK_ERROR to "230000 NETWORK_ERROR",
            Play.FEATURE_NOT_SUPPORTED to "240000 FEATURE_NOT_SUPPORTED",
            Play.SERVICE_DISCONNECTED to "110000 CLIENT_DISCONNECTED", Play.ITEM_NOT_OWNED to "190000 ERROR"
        )
        // Play's SERVICE_DISCONNECTED shares 110000 with the disconnect path, and ITEM_NOT_OWNED
        // falls to the generic 190000 ERROR.
        for ((code, reported) in expected) {
            manager.onPurchasesUpdated(BillingResult(code, "m$code"), null)
            assertEquals(listOf("coins_100 $reported m$code"), fails())
            assertEquals("m$code", ShadowToast.getTextOfLatestToast())
        }
    }

    /** Server steps (all behind the SdkNetwork stop): a failed create-order, a failed owned-purchase order, verification. */
    @Test
    fun serverFailuresReachTheGame() {
        val activity = BillingRig.attach(BillingRig::recorder)
        val manager = BillingRig.startBilling()
        PurchaseTracker.sessionId = "coins_100"
        calls.clear()
        // A failed create-order reports the server code under PLATFORM_ERROR with the server's
        // message, which the toast shows.
        OrderResultCallback(manager, activity, "coins_100").invoke(false, "", 220003, "no order")
        BillingRig.idle()
        assertEquals(listOf("coins_100 220003 PLATFORM_ERROR no order"), fails())
        assertEquals("no order", ShadowToast.getTextOfLatestToast())

        val info = PurchaseInfo(
            "coins_100", SkuProductType.CONSUMABLE, PurchaseTracker.productInfos.first { it.product == "coins_100" },
            "o1", "t1", "{}", "", 1
        )
        // Here the report carries an empty message, so the toast shows the code name instead.
        PurchaseResultCallback(ProductType.COMBINED, info, manager).invoke(false, "", 220005, "x")
        BillingRig.idle()
        assertEquals(listOf("coins_100 220005 PLATFORM_ERROR "), fails())
        assertEquals("PLATFORM_ERROR", ShadowToast.getTextOfLatestToast())

        // Verification failures map to CONSUME_ERROR, keeping the server's code and message.
        manager.verified(info, "w1", ok = false, code = 130004, msg = "bad sign")
        assertEquals(listOf("coins_100 130004 CONSUME_ERROR bad sign"), fails())
        val toasts = ShadowToast.shownToastCount()
        manager.verified(info, "w1", ok = false, code = 130009, msg = "")
        assertEquals(listOf("coins_100 130009 CONSUME_ERROR "), fails())
        assertEquals(toasts, ShadowToast.shownToastCount()) // 130009 is not shown
        // None of the failed steps reports a success to the game.
        assertEquals(listOf<String>(), calls.filter { it.first == "onPurchaseSuccess" }.map { it.first })
    }
}
