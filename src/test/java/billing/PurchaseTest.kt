package billing

import app.ads.AdSdkManager
import app.util.MmkvStore
import com.android.billingclient.api.PlayAccount
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import support.Sdk
import wonder.WonderActivity

/** The game buys through WonderActivity; the outcome reaches Unity. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private lateinit var activity: WonderActivity
    private lateinit var manager: BillingBuilder

    @Before
    fun setUp() {
        activity = BillingRig.attach()
        manager = BillingRig.startBilling()
    }

    /**
     * The game's purchase and subscribe create the server order (it stops at SdkNetwork, whose media type is hidden);
     * behind it the order's success opens Play, which answers unpaid: each ends in onPurchaseFail.
     */
    private fun buy(id: String, subscribe: Boolean, order: String) {
        AdSdkManager.lastTrackTime = 0
        if (subscribe) WonderActivity.subscribe(id) else WonderActivity.purchase(id)
        BillingRig.awaitStop("CreateOrderSubmitter.submit")
        assertEquals(id, PurchaseTracker.sessionId)
        MmkvStore.putString(id, order) // what CreateOrderCallback stores on success
        OrderResultCallback(manager, activity, id).invoke(true, order, 0, "")
        BillingRig.idle()
    }

    @Test
    fun unpaidPurchaseAndSubscriptionFail() {
        buy("coins_100", false, "w1")
        buy("sub_pack01", true, "w2")
        assertEquals(listOf("SdkManager.onPurchaseFail()", "SdkManager.onPurchaseFail()"), Sdk.unityMessages())
        val fails = ShadowLog.getLogsForTag("BillingConnector-Main").map { it.msg }
        assertTrue(fails[0], fails[0].contains("productId = coins_100 errorTypeName = USER_CANCELED"))
        assertTrue(fails[1], fails[1].contains("productId = sub_pack01 errorTypeName = USER_CANCELED"))
        assertEquals("USER_CANCELED", ShadowToast.getTextOfLatestToast())
        assertTrue(PlayAccount.owned().isEmpty())
        assertFalse(EvlaLinSdk.isNonConsumablePurchased("coins_100"))
        assertEquals("[]", WonderActivity.getPurchaseInfoList())
    }

    /** Paid (test hook): Play returns the purchase, verification stops at SdkNetwork; behind it the server says ok. */
    @Test
    fun paidPurchaseIsVerifiedAcknowledgedAndReachesUnity() {
        PlayAccount.paid = true
        buy("no_ads", false, "w3")
        BillingRig.awaitStop("RequestSubmitter.submit") // verification
        val purchase = PlayAccount.owned().single()
        assertFalse(purchase.isAcknowledged)
        assertEquals(listOf<String>(), Sdk.unityMessages())
        val info = PurchaseInfo(
            "no_ads", SkuProductType.NON_CONSUMABLE, PurchaseTracker.productInfos.first { it.product == "no_ads" },
            purchase.orderId, purchase.purchaseToken, purchase.originalJson, purchase.signature, purchase.quantity
        )
        manager.verified(info, "w3", ok = true)
        assertEquals(listOf("SdkManager.onPurchaseSuccess(${info.originalJson})"), Sdk.unityMessages())
        assertTrue(PlayAccount.owned().single().isAcknowledged)
        assertTrue(EvlaLinSdk.isNonConsumablePurchased("no_ads"))
        assertFalse(EvlaLinSdk.isNonConsumablePurchased("coins_100"))
        assertTrue(WonderActivity.getPurchaseInfoList().contains(purchase.purchaseToken))
        assertEquals("", WonderActivity.isSubscribeValid("no_ads"))
        assertEquals(info, PurchaseTracker.sessionCache[purchase.purchaseToken])

        // A second verified purchase at another price: the pay total is the sum of both products' dollar prices.
        buy("coins_100", false, "w4")
        BillingRig.awaitStop("RequestSubmitter.submit")
        val coins = PlayAccount.owned().first { it.products == listOf("coins_100") }
        manager.verified(PurchaseInfo(
            "coins_100", SkuProductType.CONSUMABLE, PurchaseTracker.productInfos.first { it.product == "coins_100" },
            coins.orderId, coins.purchaseToken, coins.originalJson, coins.signature, coins.quantity
        ), "w4", ok = true)
        assertEquals(4.99f + 0.99f, EvlaLinSdk.getPayTotalDollars(), 0.0001f)
    }
}
