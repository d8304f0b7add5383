/*
 * Turns a completed store purchase into local state and notifications. execute records the product
 * as the session id and submits the purchase through RequestSubmitter on the IO dispatcher. The
 * callback, onPurchaseProcessed, stores the record id for the token. On success it acknowledges or
 * consumes the purchase and posts the success handler for the product type to the main thread. On
 * failure it logs and posts onConsumeError, which hands the response to PurchaseErrorHandler. The
 * success handlers update PurchaseTracker's lists and token cache, set a persisted flag, notify
 * the listener, track analytics and report the purchase unless inRestore is true.
 */
package billing

import StrDecryptor.StringDecoder
import android.os.Handler
import android.os.Looper
import app.ads.AdSdkManager
import app.ads.StringAppendAndBuild
import app.network.RequestSubmitter
import app.util.AnalyticsReporter
import app.util.Logger2
import app.util.MmkvStore
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PurchaseSuccessTask {

    fun onPurchaseSuccessConsumable(
        manager: BillingBuilder,
        purchase: PurchaseInfo,
        inRestore: Boolean,
        recordId: String,
        isFirst: Boolean
    ) {
        // The callback only gates the work: when it is null the purchase is not cached, flagged,
        // announced or reported. Consumables are never added to PurchaseTracker's lists.
        val billingCallback: BillingCallback? = manager.callback
        if (billingCallback != null) {
            Logger2.debug(
                StringDecoder.decode("", ""), StringDecoder.decode(
                    "",
                    ""
                ) + purchase.product + StringDecoder.decode("", "") + inRestore
            )
            // Keyed by purchase token, so a later purchase with the same token replaces the
            // earlier entry.
            PurchaseTracker.sessionCache.put(purchase.purchaseToken, purchase)
            MmkvStore.putBoolean(
                StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), purchase.product),
                true
            )
            AdSdkManager.sdkListener?.onPurchaseSuccess(purchase)
            AnalyticsReporter.trackEvent(purchase.product, recordId, isFirst)
            // reportPurchase runs only when inRestore is false. A restored purchase is only
            // logged, with its original JSON.
            if (!inRestore) {
                PurchaseTracker.reportPurchase(purchase, recordId)
            } else {
                val TAG = Logger2.TAG
                Logger2.error(
                    TAG,
                    StringDecoder.decode("", "") + purchase.originalJson
                )
            }
        }
    }


    fun onPurchaseSuccess(
        manager: BillingBuilder,
        purchase: PurchaseInfo,
        inRestore: Boolean,
        recordId: String,
        isFirst: Boolean
    ) {
        val billingCallback: BillingCallback? = manager.callback
        if (billingCallback != null) {
            Logger2.debug(
                StringDecoder.decode("", ""), StringDecoder.decode(
                    "",
                    ""
                ) + purchase.product + StringDecoder.decode("", "") + inRestore
            )
            // Lists are deduplicated by product id. If purchaseList already holds product "a"
            // under an older token, a new "a" purchase is not added. Its token still enters
            // sessionCache below. Only non-consumables get the persisted flag, and other types
            // skip both lists.
            if (purchase.skuProductType == SkuProductType.NON_CONSUMABLE) {
                var containsPurchase = false
                for (existing in PurchaseTracker.purchaseList) {
                    if (existing.product == purchase.product) {
                        containsPurchase = true
                        break
                    }
                }
                if (!containsPurchase) {
                    PurchaseTracker.purchaseList.add(purchase)
                }
                MmkvStore.putBoolean(
                    StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), purchase.product),
                    true
                )
            } else if (purchase.skuProductType == SkuProductType.SUBSCRIPTION) {
                var containsPurchase = false
                for (existing in PurchaseTracker.subscriptionList) {
                    if (existing.product == purchase.product) {
                        containsPurchase = true
                        break
                    }
                }
                if (!containsPurchase) {
                    PurchaseTracker.subscriptionList.add(purchase)
                }
            }
            PurchaseTracker.sessionCache.put(purchase.purchaseToken, purchase)
            AdSdkManager.sdkListener?.onPurchaseSuccess(purchase)
            AnalyticsReporter.trackEvent(purchase.product, recordId, isFirst)
            if (!inRestore) {
                PurchaseTracker.reportPurchase(purchase, recordId)
            } else {
                val TAG = Logger2.TAG
                Logger2.error(
                    TAG,
                    StringDecoder.decode("", "") + purchase.originalJson
                )
            }
        }
    }

    fun onConsumeError(manager: BillingBuilder, message: String, responseCode: Int) {
        val billingCallback: BillingCallback? = manager.callback
        // Wrapping the failure as CONSUME_ERROR sends it through PurchaseErrorHandler's full path,
        // because that handler stops early only for BILLING_ERROR.
        if (billingCallback != null) {
            PurchaseErrorHandler.handleBillingError(
                manager,
                BillingResponse(ErrorType.CONSUME_ERROR, message, responseCode)
            )
        }
    }

    private fun onPurchaseProcessed(
        purchase: PurchaseInfo, recordId: String, product: ProductInfo,
        manager: BillingBuilder, inRestore: Boolean, ok: Boolean, code: Int, message: String, fromSuccess: Boolean
    ): Boolean {
        // Both writes happen before the outcome is checked. The record id is stored under the
        // token whether submission succeeded or failed, and the product's entry is reset to an
        // empty value.
        MmkvStore.putString(
            StringDecoder.decode("", "") + purchase.purchaseToken,
            recordId
        )
        MmkvStore.putString(
            StringDecoder.decode("", "") + product.product,
            ""
        )
        if (ok) {
            // Acknowledge or consume runs on the thread that invoked the callback. Only the
            // handlers that notify listeners and show toasts are posted to the main looper.
            manager.acknowledgeOrConsume(purchase)
            if (purchase.skuProductType == SkuProductType.CONSUMABLE) {
                Handler(Looper.getMainLooper()).post {
                    // Arguments are positional: fromSuccess fills the handler's inRestore
                    // parameter, and this method's inRestore fills isFirst. As a result, whether
                    // reportPurchase runs depends on fromSuccess.
                    onPurchaseSuccessConsumable(
                        manager,
                        purchase,
                        fromSuccess,
                        recordId,
                        inRestore
                    )
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    onPurchaseSuccess(
                        manager,
                        purchase,
                        fromSuccess,
                        recordId,
                        inRestore
                    )
                }
            }
        } else {
            // A failed submission is logged here and then posted to the main thread, where the
            // error handler can show its toast.
            manager.log(
                StringAppendAndBuild.appendDecodedAndBuild(
                    "",
                    "",
                    StringBuilder(),
                    message
                )
            )
            Handler(Looper.getMainLooper()).post {
                onConsumeError(
                    manager,
                    message,
                    code
                )
            }
        }
        // Returns true on both branches and is used as the callback's result.
        return true
    }


    suspend fun execute(
        purchase: PurchaseInfo,
        sdkConfig: SDKConfig,
        price: Int,
        priceFormatted: String,
        priceAmount: Double,
        currencyCode: String?,
        recordId: String,
        productInfo: ProductInfo,
        manager: BillingBuilder,
        isSubscription: Boolean
    ) {
        // Set before submission, so PurchaseErrorHandler can attach this product id to any failure
        // reported while the purchase is processed.
        PurchaseTracker.sessionId = purchase.product
        // Submit the purchase off the main thread; the callback handles the result
        withContext(Dispatchers.IO) {
            // isSubscription fills onPurchaseProcessed's inRestore parameter. currencyCode!!
            // throws a NullPointerException before submit when no currency is given, and the
            // exception propagates out of withContext to the caller's coroutine.
            RequestSubmitter(
                sdkConfig.sdk_app_id,
                { ok: Boolean, code: Int, msg: String, fromSuccess: Boolean ->
                    onPurchaseProcessed(
                        purchase,
                        recordId,
                        productInfo,
                        manager,
                        isSubscription,
                        ok,
                        code,
                        msg,
                        fromSuccess
                    )
                },
                purchase.originalJson,
                purchase.signature,
                price,
                purchase.product,
                priceFormatted,
                priceAmount,
                currencyCode!!,
                recordId
            ).submit()
        }
    }


}
