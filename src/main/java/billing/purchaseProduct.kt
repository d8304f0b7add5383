/*
 * Creates an order for a purchase: it looks up the product's order type in PurchaseTracker and
 * wraps the product type, purchase and manager in a PurchaseResultCallback. It then runs
 * CreateOrderSubmitter.submit.
 */
package billing

import app.network.CreateOrderSubmitter
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun purchaseProduct(
    purchaseInfo: PurchaseInfo,
    productType: ProductType,
    manager: BillingBuilder,
) {
    val sandbox = PurchaseTracker.enabled
    val orderType = PurchaseTracker.getPurchaseType(purchaseInfo.product)
    val callback = PurchaseResultCallback(productType, purchaseInfo, manager)
    // The submit runs on the IO dispatcher, and the caller resumes once it returns.
    withContext(Dispatchers.IO) {
        CreateOrderSubmitter(
            productId = purchaseInfo.product,
            orderType = orderType,
            callback = callback
        ).submit()
    }
}
