/*
 * build() creates the Play client with this object as its purchase listener and starts the
 * connection. The id lists must be filled before that, because startConnection reads them on every
 * attempt, reconnects included. Product loading is a chain: queryProducts stores details and
 * ProductInfo, then queryPurchases runs, then onOwnedPurchases runs on the main thread. A purchase
 * passes checkReady, goes through createOrder, and comes back through completeOrder to the Play
 * flow. onPurchasesUpdated then routes each purchased item to handlePurchase or purchaseProduct.
 * The productDetails map gates both checkReady and completeOrder, and every error reaches the
 * listener on the main thread through reportError.
 */
package billing

import StrDecryptor.StringDecoder
import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import app.ads.AdSdkManager
import app.ads.StringAppendAndBuild
import app.util.Logger2
import app.util.MmkvStore
import app.util.ThreadUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.enums.SupportState
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.ProductInfo
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The billing manager: connects to Play Billing, fetches the configured products and the purchases the user owns,
 * creates the server order before each purchase flow, hands purchases on to server verification, and then
 * acknowledges or consumes them. Errors go to [listener] with the codes of [BillingCode].
 */
class BillingBuilder(private val application: Application) : PurchasesUpdatedListener {
    /** Consumable product ids. */
    var productIds: ArrayList<String> = ArrayList()

    /** Non-consumable product ids. */
    var subIds: ArrayList<String> = ArrayList()

    /** Subscription ids. */
    var consumeIds: ArrayList<String> = ArrayList()

    /** Acknowledge or consume each purchase once the server has verified it. */
    var autoAck = false

    /**
     * Receives every error that reportError posts; while it is null, errors are dropped.
     */
    var listener: BillingCallback? = null

    /** The receiver of verified purchases and their errors: the same as [listener]. */
    val callback: BillingCallback?
        get() = listener

    /**
     * Null until build() runs. Until then, methods that need it either return early or, in
     * checkReady and completeOrder, report an error.
     */
    var billingClient: BillingClient? = null

    /**
     * Volatile, so a write on another thread is seen by checkReady and isServiceConnecting.
     * Setting it to true resets the reconnect delay to its first step.
     */
    @Volatile
    var connected = false
        set(value) {
            field = value
            if (value) reconnectDelay = RECONNECT_FIRST_DELAY
        }

    /**
     * ProductDetails by product id, filled by queryProducts. A purchase of an id not yet here is
     * refused with PRODUCT_NOT_EXIST, and a later query for the same id replaces its entry.
     */
    private val productDetails = HashMap<String, ProductDetails>()
    /**
     * Order creation and verification coroutines run on the main dispatcher; the SupervisorJob
     * keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Next reconnect wait in ms. reconnect doubles it, and it returns to the first value when
     * connected becomes true.
     */
    private var reconnectDelay = RECONNECT_FIRST_DELAY

    fun build(): BillingBuilder {
        // With pending purchases enabled, Play can report them; onPurchasesUpdated and
        // onOwnedPurchases skip any purchase that is not PURCHASED.
        billingClient = BillingClient.newBuilder(application)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        startConnection()
        return this
    }

    private fun startConnection() {
        // Rebuilt on every attempt, so ids added after build() are used by the next reconnect.
        // productIds and subIds go together as in-app ids, while consumeIds is passed separately.
        val inAppProducts = ArrayList(productIds + subIds)
        billingClient?.startConnection(BillingSetupListener(this, inAppProducts, consumeIds))
    }

    fun log(msg: String) {
        Logger2.debug(Logger2.TAG, msg)
    }

    /** Connects again after a delay that doubles on each failure, so that a lasting failure does not loop. */
    fun reconnect() {
        // The current value is used before it is doubled. For example, successive failures wait
        // 1000, 2000, 4000, 8000, 16000, 32000 and then 60000 ms, since 32000 × 2 = 64000 is
        // capped at RECONNECT_MAX_DELAY.
        val delay = reconnectDelay
        reconnectDelay = minOf(reconnectDelay * 2, RECONNECT_MAX_DELAY)
        handler.postDelayed({ startConnection() }, delay)
    }

    /**
     * Requires both the flag and the client; a ready client with connected still false gives
     * false.
     */
    fun isServiceConnecting(): Boolean = connected && billingClient?.isReady == true

    /**
     * The type comes from which list holds the id, checked in order. An id in both lists counts as
     * consumable, and an id in neither counts as a subscription.
     */
    private fun skuTypeOf(productId: String): SkuProductType = when (productId) {
        in productIds -> SkuProductType.CONSUMABLE
        in subIds -> SkuProductType.NON_CONSUMABLE
        else -> SkuProductType.SUBSCRIPTION
    }

    /** Fetches the products [ids] of the Play type [productType], then the purchases of them that the user owns. */
    fun queryProducts(productType: String, ids: ArrayList<String>) {
        // Without a client it returns silently: no error is reported and no listener is called.
        val client = billingClient ?: return
        val products = ids.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        // On a failed query the chain stops here: purchases are not queried and onProductsFetched
        // is not called.
        client.queryProductDetailsAsync(params) { result, detailsList ->
            if (result.responseCode != BillingResponseCode.OK) {
                log(result.debugMessage)
                reportError(ErrorType.BILLING_ERROR, result.responseCode, result.debugMessage)
                return@queryProductDetailsAsync
            }
            // The details map and PurchaseTracker.productInfos are changed on the main thread,
            // before any listener call.
            ThreadUtils.runOnUiThread {
                for (details in detailsList) {
                    productDetails[details.productId] = details
                    val info = ProductInfo(
                        details.productId,
                        skuTypeOf(details.productId),
                        details.name,
                        details.oneTimePurchaseOfferDetails,
                        details.subscriptionOfferDetails
                    )
                    // Removing before adding keeps one ProductInfo per product id, so fetching the
                    // same ids again replaces entries instead of duplicating them.
                    PurchaseTracker.productInfos.removeAll { it.product == info.product }
                    PurchaseTracker.productInfos.add(info)
                }
                // The listener gets a copy of the whole tracked list, which may also hold products
                // from earlier queries.
                AdSdkManager.sdkListener?.onProductsFetched(ArrayList(PurchaseTracker.productInfos))
                // Owned purchases are fetched only after the infos are stored, so toPurchaseInfo
                // can attach each product's ProductInfo.
                queryPurchases(productType, ids)
            }
        }
    }

    private fun queryPurchases(productType: String, ids: ArrayList<String>) {
        val client = billingClient ?: return
        // Fetches every owned purchase of the Play type; onOwnedPurchases later drops products
        // that are not in ids.
        val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
        client.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode != BillingResponseCode.OK) {
                log(result.debugMessage)
                reportError(ErrorType.BILLING_ERROR, result.responseCode, result.debugMessage)
                return@queryPurchasesAsync
            }
            ThreadUtils.runOnUiThread { onOwnedPurchases(ids, purchases) }
        }
    }

    /**
     * Purchases still to process (not acknowledged, or a consumable not yet consumed) go to the server again; the
     * others are restored into the purchase and subscription lists.
     */
    private fun onOwnedPurchases(ids: ArrayList<String>, purchases: List<Purchase>) {
        // Gathers every purchased item of these ids, whether it is resent or restored, for
        // onPurchasedProductsFetched.
        val owned = ArrayList<PurchaseInfo>()
        for (purchase in purchases) {
            // Non-purchased states and products outside ids are skipped and are not reported.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            val info = toPurchaseInfo(purchase)
            if (info.product !in ids) continue
            owned.add(info)
            // For example, an acknowledged consumable still takes this branch, while an
            // acknowledged non-consumable or subscription falls through to be restored.
            if (!purchase.isAcknowledged || info.skuProductType == SkuProductType.CONSUMABLE) {
                scope.launch { purchaseProduct(info, ProductType.COMBINED, this@BillingBuilder) }
                continue
            }
            val list = if (info.skuProductType == SkuProductType.SUBSCRIPTION) {
                PurchaseTracker.subscriptionList
            } else {
                // Non-consumables also get a true flag in MmkvStore under a key built from the
                // product id.
                MmkvStore.putBoolean(
                    StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), info.product), true
                )
                PurchaseTracker.purchaseList
            }
            // At most one entry per product, so repeated restores do not duplicate it.
            if (list.none { it.product == info.product }) list.add(info)
        }
        // The result is SUBS only when every id is a subscription. A mixed list gives INAPP, and
        // an empty ids list gives SUBS, because all() is true on an empty list.
        val type = if (ids.all { skuTypeOf(it) == SkuProductType.SUBSCRIPTION }) ProductType.SUBS else ProductType.INAPP
        AdSdkManager.sdkListener?.onPurchasedProductsFetched(type, owned)
    }

    private fun toPurchaseInfo(purchase: Purchase): PurchaseInfo {
        // Only the first product of a purchase is used for its id, type and ProductInfo.
        val productId = purchase.products.firstOrNull() ?: ""
        return PurchaseInfo(
            productId,
            skuTypeOf(productId),
            PurchaseTracker.productInfos.firstOrNull { it.product == productId },
            purchase.orderId ?: "",
            purchase.purchaseToken,
            purchase.originalJson,
            purchase.signature,
            purchase.quantity
        )
    }

    fun startPurchase(activity: Activity, productId: String) {
        // The order is created only after the ready checks pass; the Play flow opens later, from
        // completeOrder, once the server order exists.
        if (!checkReady(productId)) return
        scope.launch { createOrder(productId, this@BillingBuilder, activity) }
    }

    fun startSubscribe(activity: Activity, productId: String) {
        if (!checkReady(productId)) return
        // billingClient is not null here, because checkReady returns true only with a ready
        // client.
        val supported = billingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        // OK maps to SUPPORTED, SERVICE_DISCONNECTED to DISCONNECTED, and any other code to
        // NOT_SUPPORTED; only SUPPORTED creates an order.
        val state = when (supported.responseCode) {
            BillingResponseCode.OK -> SupportState.SUPPORTED
            BillingResponseCode.SERVICE_DISCONNECTED -> SupportState.DISCONNECTED
            else -> SupportState.NOT_SUPPORTED
        }
        when (state) {
            SupportState.SUPPORTED -> scope.launch { createOrder(productId, this@BillingBuilder, activity) }
            SupportState.DISCONNECTED ->
                reportError(ErrorType.CLIENT_DISCONNECTED, BillingCode.CODE_CLIENT_DISCONNECTED)
            SupportState.NOT_SUPPORTED ->
                reportError(ErrorType.FEATURE_NOT_SUPPORTED, BillingCode.CODE_FEATURE_NOT_SUPPORTED)
        }
    }

    private fun checkReady(productId: String): Boolean {
        val client = billingClient
        // Checks run in order and only the first failure is reported: client missing or not ready,
        // then the connected flag, then fetched details. For example, a ready, connected client
        // with an unfetched id gets PRODUCT_NOT_EXIST.
        when {
            client == null || !client.isReady ->
                reportError(ErrorType.CLIENT_NOT_READY, BillingCode.CODE_CLIENT_NOT_READY)
            !connected -> reportError(ErrorType.CLIENT_DISCONNECTED, BillingCode.CODE_CLIENT_DISCONNECTED)
            !productDetails.containsKey(productId) ->
                reportError(ErrorType.PRODUCT_NOT_EXIST, BillingCode.CODE_PRODUCT_NOT_EXIST)
            else -> return true
        }
        return false
    }

    /** The server order exists: opens the Play purchase flow for [productId]. */
    fun completeOrder(activity: Activity, productId: String) {
        val client = billingClient
        val details = productDetails[productId]
        // A missing client is reported the same way as unfetched details, with PRODUCT_NOT_EXIST.
        if (client == null || details == null) {
            reportError(ErrorType.PRODUCT_NOT_EXIST, BillingCode.CODE_PRODUCT_NOT_EXIST)
            return
        }
        val detailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        // A subscription uses the token of its first offer; one-time products have no subscription
        // offers, so no token is set.
        details.subscriptionOfferDetails?.firstOrNull()?.let { detailsParams.setOfferToken(it.offerToken) }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(detailsParams.build())).build()
        val result = client.launchBillingFlow(activity, params)
        // Only a launched flow dismisses the loading state; a refused launch is reported with its
        // Play code. The purchase result itself arrives later in onPurchasesUpdated.
        if (result.responseCode == BillingResponseCode.OK) {
            AdSdkManager.scheduleDismissLoading()
        } else {
            reportPlayError(result)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // An OK result with a null list is reported too, and reportPlayError maps OK to the
        // generic ERROR kind and code.
        if (billingResult.responseCode != BillingResponseCode.OK || purchases == null) {
            reportPlayError(billingResult)
            return
        }
        for (purchase in purchases) {
            // Pending and other non-purchased items are only logged, never verified.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                log(purchase.originalJson)
                continue
            }
            val info = toPurchaseInfo(purchase)
            // The server order id that the create-order step stored for this product
            val recordId = MmkvStore.getString(StringDecoder.decode("", "") + info.product, "")
            // With a stored order id, the purchase goes straight to verification as new. Without
            // one, it goes to purchaseProduct typed SUBS or INAPP.
            if (recordId.isNotEmpty()) {
                handlePurchase(info, recordId, true)
            } else {
                val type = if (info.skuProductType == SkuProductType.SUBSCRIPTION) ProductType.SUBS else ProductType.INAPP
                scope.launch { purchaseProduct(info, type, this@BillingBuilder) }
            }
        }
    }

    /** Sends the purchase, with its server order [recordId], to server verification. */
    fun handlePurchase(purchase: PurchaseInfo, recordId: String, isNew: Boolean) {
        // Uses the ProductInfo the purchase carries, else looks one up in the tracked list by
        // product id.
        val productInfo = purchase.productInfo
            ?: PurchaseTracker.productInfos.firstOrNull { it.product == purchase.product }
        val sdkConfig = AdSdkManager.loadSdkConfig()
        // Without product data or SDK config, verification is not started and PRODUCT_NOT_EXIST is
        // reported.
        if (productInfo == null || sdkConfig == null) {
            reportError(ErrorType.PRODUCT_NOT_EXIST, BillingCode.CODE_PRODUCT_NOT_EXIST)
            return
        }
        val phase = productInfo.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()
        val oneTime = productInfo.oneTimePurchaseOfferDetails
        // The price comes from the first pricing phase of the first subscription offer, else from
        // the one-time offer, else 0.
        val priceMicros = phase?.priceAmountMicros ?: oneTime?.priceAmountMicros ?: 0L
        val currency = phase?.priceCurrencyCode ?: oneTime?.priceCurrencyCode ?: ""
        scope.launch {
            // The price is passed in currency units, micros divided by one million; for example
            // 4990000 becomes 4.99.
            PurchaseSuccessTask.execute(
                purchase,
                sdkConfig,
                PurchaseTracker.getPurchaseType(purchase.product),
                purchase.orderId,
                priceMicros / 1000000.0,
                currency,
                recordId,
                productInfo,
                this@BillingBuilder,
                isNew
            )
        }
    }

    /** After the server has verified [purchase]: consumes a consumable, acknowledges the others. */
    fun acknowledgeOrConsume(purchase: PurchaseInfo) {
        val client = billingClient ?: return
        // With autoAck off this does nothing, and no error is reported.
        if (!autoAck) return
        // A consumable is consumed, which Play also counts as acknowledging it; every other type
        // is acknowledged only.
        if (purchase.skuProductType == SkuProductType.CONSUMABLE) {
            val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.consumeAsync(params) { result, _ -> logResult(result) }
        } else {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            client.acknowledgePurchase(params) { result -> logResult(result) }
        }
    }

    private fun logResult(result: BillingResult) {
        // Successful results are silent; failures reach the listener as BILLING_ERROR with the
        // Play code.
        if (result.responseCode != BillingResponseCode.OK) {
            reportError(ErrorType.BILLING_ERROR, result.responseCode, result.debugMessage)
        }
    }

    /** A Play failure, reported under the kind and code that [BillingCode] gives it. */
    private fun reportPlayError(result: BillingResult) {
        // For example, USER_CANCELED becomes the USER_CANCELED kind with CODE_USER_CANCELED; any
        // code not listed, OK included, falls to the generic ERROR pair.
        val (type, code) = when (result.responseCode) {
            BillingResponseCode.USER_CANCELED -> ErrorType.USER_CANCELED to BillingCode.CODE_USER_CANCELED
            BillingResponseCode.SERVICE_UNAVAILABLE ->
                ErrorType.SERVICE_UNAVAILABLE to BillingCode.CODE_SERVICE_UNAVAILABLE
            BillingResponseCode.BILLING_UNAVAILABLE ->
                ErrorType.BILLING_UNAVAILABLE to BillingCode.CODE_BILLING_UNAVAILABLE
            BillingResponseCode.ITEM_UNAVAILABLE -> ErrorType.ITEM_UNAVAILABLE to BillingCode.CODE_ITEM_UNAVAILABLE
            BillingResponseCode.DEVELOPER_ERROR -> ErrorType.DEVELOPER_ERROR to BillingCode.CODE_DEVELOPER_ERROR
            BillingResponseCode.ITEM_ALREADY_OWNED ->
                ErrorType.ITEM_ALREADY_OWNED to BillingCode.CODE_ITEM_ALREADY_OWNED
            BillingResponseCode.NETWORK_ERROR -> ErrorType.NETWORK_ERROR to BillingCode.CODE_NETWORK_ERROR
            BillingResponseCode.FEATURE_NOT_SUPPORTED ->
                ErrorType.FEATURE_NOT_SUPPORTED to BillingCode.CODE_FEATURE_NOT_SUPPORTED
            BillingResponseCode.SERVICE_DISCONNECTED ->
                ErrorType.CLIENT_DISCONNECTED to BillingCode.CODE_CLIENT_DISCONNECTED
            else -> ErrorType.ERROR to BillingCode.CODE_ERROR
        }
        // An empty Play debug message is replaced by the BillingCode message for the mapped code.
        reportError(type, code, result.debugMessage.ifEmpty { BillingCode.getMessageByCode(code) })
    }

    private fun reportError(type: ErrorType, code: Int, message: String = BillingCode.getMessageByCode(code)) {
        // Runs at once on the main thread, or is posted there from any other thread, so the
        // listener always sees errors on the main thread.
        ThreadUtils.runOnUiThread { listener?.handleBillingError(this, BillingResponse(type, message, code)) }
    }

    /**
     * Reconnect waits in milliseconds: the first wait and the cap.
     */
    private companion object {
        const val RECONNECT_FIRST_DELAY = 1000L
        const val RECONNECT_MAX_DELAY = 60000L
    }
}
