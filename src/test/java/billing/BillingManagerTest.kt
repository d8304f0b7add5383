package billing

import billing.BillingRig.calls
import com.android.billingclient.api.PlayAccount
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import wonder.WonderActivity

/** The billing manager that consent starts. */
@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    @Suppress("UNCHECKED_CAST")
    @Test
    fun connectsFetchesProductsRestoresOwnedPurchasesThenConsumesOrAcknowledges() {
        BillingRig.attach(BillingRig::recorder)
        // Both queries name the Play product type by a hidden string, "": the account owns its purchases under it.
        val sub = PlayAccount.own("sub_pack01", "", acknowledged = true)
        val noAds = PlayAccount.own("no_ads", "", acknowledged = true)
        val coins = PlayAccount.own("coins_100", "", acknowledged = true) // not consumed: processed again
        val manager = BillingRig.startBilling()
        BillingRig.awaitStop("CreateOrderSubmitter.submit") // the unprocessed consumable's order

        val products = calls.last { it.first == "onProductsFetched" }.second[0] as List<ProductInfo>
        assertEquals(
            mapOf(
                "coins_100" to SkuProductType.CONSUMABLE, "no_ads" to SkuProductType.NON_CONSUMABLE,
                "sub_pack01" to SkuProductType.SUBSCRIPTION
            ),
            products.associate { it.product to it.skuProductType }
        )
        val owned = calls.filter { it.first == "onPurchasedProductsFetched" }
            .associate { it.second[0] as ProductType to it.second[1] as List<PurchaseInfo> }
        assertEquals(
            mapOf(ProductType.INAPP to listOf("no_ads", "coins_100"), ProductType.SUBS to listOf("sub_pack01")),
            owned.mapValues { (_, list) -> list.map { it.product } }
        )
        // Processed purchases are restored: subscription valid, non-consumable owned, both in the purchase list.
        assertEquals("1", WonderActivity.isSubscribeValid("sub_pack01"))
        assertEquals("", WonderActivity.isSubscribeValid("no_ads"))
        assertTrue(EvlaLinSdk.isNonConsumablePurchased("no_ads"))
        val purchases = WonderActivity.getPurchaseInfoList()
        assertTrue(purchases, purchases.contains(noAds.purchaseToken) && purchases.contains(sub.purchaseToken))
        assertTrue(!purchases.contains(coins.purchaseToken))
        val productList = WonderActivity.getProductList()
        assertTrue(productList, listOf("coins_100", "no_ads", "sub_pack01").all { productList.contains("\"$it\"") })

        // After verification the consumable is consumed (no longer owned); a second answer for it is Play's
        // ITEM_NOT_OWNED, a BILLING_ERROR, which the game never hears of.
        val coinsInfo = owned.getValue(ProductType.INAPP).first { it.product == "coins_100" }
        manager.acknowledgeOrConsume(coinsInfo)
        BillingRig.idle()
        assertEquals(setOf(sub, noAds), PlayAccount.owned().toSet())
        manager.acknowledgeOrConsume(coinsInfo)
        BillingRig.idle()
        assertTrue(calls.none { it.first == "onPurchaseFail" })
    }
}
