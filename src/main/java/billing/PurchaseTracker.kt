/*
 * Keeps purchase and product state in companion fields and reports completed purchases to
 * analytics, Adjust and a stored running total. reportPurchase reads the price from the first
 * pricing phase of the first subscription offer, or from the one-time offer, and converts micros
 * to currency units. It then sends an analytics event and, if a revenue token is configured, an
 * Adjust revenue event. After that it may send a per-SKU Adjust event and add the skuMap price to
 * the MMKV total. Of the collections, only sessionCache is a concurrent map.
 */
package billing

import StrDecryptor.StringDecoder
import app.ads.AdSdkManager
import app.ads.StringAppendAndBuild
import app.network.AdSdkState
import app.util.AnalyticsReporter
import app.util.Logger2
import app.util.MmkvStore

import android.text.TextUtils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.evlaLin.mediation.sdk.FoolTools
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import java.util.concurrent.ConcurrentHashMap

class PurchaseTracker {

    companion object {
        val productMap: HashMap<Any?, Any?> = HashMap()
        var billingManager: BillingBuilder? = null
        var enabled = false
        var initialized = false
        var sessionId: String? = null
        val productInfos: ArrayList<ProductInfo> = ArrayList()
        val sessionCache: ConcurrentHashMap<String, PurchaseInfo> = ConcurrentHashMap()
        val purchaseList: ArrayList<PurchaseInfo> = ArrayList()
        val skuMap: HashMap<String, String> = HashMap()
        val subscriptionList: ArrayList<PurchaseInfo> = ArrayList()

        /** Resolves purchase type code. */
        fun getPurchaseType(productId: String): Int {
            // Takes the first catalog entry with a matching product id; no match yields -1.
            val info = productInfos.firstOrNull { it.product == productId }
            return when (info?.skuProductType) {
                null -> -1
                SkuProductType.CONSUMABLE -> 1
                SkuProductType.SUBSCRIPTION -> 2
                else -> 3
            }.let {
                // Folds -1 into 1, so unknown products count as consumable: the results are 1 for
                // consumable or unknown, 2 for subscription and 3 for any other type.
                when (it) {
                    -1, 1 -> 1
                    2 -> 2
                    3 -> 3
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }

        /** Reports purchase event. */
        fun reportPurchase(info: PurchaseInfo, orderId: String) {
            val isSub = info.skuProductType == SkuProductType.SUBSCRIPTION

            if (isSub) {
                val amount = info.productInfo?.subscriptionOfferDetails?.get(0)
                    ?.pricingPhases?.pricingPhaseList?.get(0)?.priceAmountMicros
                val currency = info.productInfo?.subscriptionOfferDetails?.get(0)
                    ?.pricingPhases?.pricingPhaseList?.get(0)?.priceCurrencyCode
                val order = info.orderId
                val sku = info.product
                val name = info.productInfo?.name ?: info.product
                AnalyticsReporter.trackFullEvent(
                    order, sku, name, 3,
                    (amount?.let { it / 1000000.0 } ?: 0.0) * 1000,
                    currency ?: StringDecoder.decode("", ""),
                    orderId
                )

                val config = AdSdkManager.loadSdkConfig()
                val revenueToken = config?.adjust_config?.sdk_iap_revenue_token?.trim()
                // The Adjust revenue event is sent only when the trimmed token is non-empty, and
                // it carries the unscaled amount (4.99 in the example above). A missing price
                // gives 0.0.
                if (!TextUtils.isEmpty(revenueToken)) {
                    val adjustEvent = AdjustEvent(revenueToken)
                    adjustEvent.setRevenue(
                        amount?.let { it / 1000000.0 } ?: 0.0,
                        currency ?: StringDecoder.decode("", "")
                    )
                    Adjust.trackEvent(adjustEvent)
                }
            } else {
                val amount = info.productInfo?.oneTimePurchaseOfferDetails?.priceAmountMicros
                val currency = info.productInfo?.oneTimePurchaseOfferDetails?.priceCurrencyCode
                val order = info.orderId
                val sku = info.product
                val name = info.productInfo?.name ?: info.product
                // Non-consumable one-time products are sent as 2, whereas getPurchaseType would
                // return 3 for them.
                val type = if (info.skuProductType === SkuProductType.CONSUMABLE) 1 else 2
                AnalyticsReporter.trackFullEvent(
                    order, sku, name, type,
                    (amount?.let { it / 1000000.0 } ?: 0.0) * 1000,
                    currency ?: StringDecoder.decode("", ""),
                    orderId
                )

                val config = AdSdkManager.loadSdkConfig()
                val revenueToken = config?.adjust_config?.sdk_iap_revenue_token?.trim()
                if (!TextUtils.isEmpty(revenueToken)) {
                    val adjustEvent = AdjustEvent(revenueToken)
                    adjustEvent.setRevenue(
                        amount?.let { it / 1000000.0 } ?: 0.0,
                        currency ?: StringDecoder.decode("", "")
                    )
                    Adjust.trackEvent(adjustEvent)
                }
            }

            val skuKey = info.product
            // Builds a lookup key from a decoded prefix and the product id. If configMap holds
            // that key, a separate Adjust event is sent with the mapped token for subscriptions
            // and one-time purchases alike.
            val mapKey = StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), skuKey)

            val localMap = AdSdkState.configMap
            if (localMap != null && localMap.containsKey(mapKey)) {
                val eventToken = localMap[mapKey]
                val adjustEvent = AdjustEvent(eventToken)
                Adjust.trackEvent(adjustEvent)
            }

            // The pay total in dollars (read by EvlaLinSdk.getPayTotalDollars) grows by the product's price
            skuMap[info.product]?.let {
                val payKey = StringDecoder.decode("", "")
                // The skuMap price is a string parsed with toFloat. For example, a stored 5.0 plus
                // "1.99" saves 6.99. With no mmkv the sum starts at 0 and is not saved, and
                // products absent from skuMap leave the total untouched.
                var total = MmkvStore.mmkv?.decodeFloat(payKey, 0f) ?: 0f
                total += it.toFloat()
                MmkvStore.mmkv?.encode(payKey, total)
            }
        }

        /** Checks that one of the configured signatures matches the app; throws if none does. */
        fun checkBlockedSkus() {
            val signs = AdSdkManager.sdkSignList
            if (signs != null) {
                // A null list skips the check and the log entirely. Otherwise the search stops at
                // the first trimmed signature that FoolTools.isFool accepts, and an empty list
                // throws.
                signs.firstOrNull { FoolTools.isFool(AdSdkManager.application, it.trim()) }
                    ?: throw IllegalArgumentException(StringDecoder.decode("", ""))
                Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            }
        }
    }
}
