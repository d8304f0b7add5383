/*
 * Builds the order callback for the product, then submits the order with the product's purchase
 * type on the IO dispatcher. The caller is suspended until submit returns.
 */
package billing

import app.network.CreateOrderSubmitter
import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun createOrder(
    productId: String,
    manager: BillingBuilder,
    activity: Activity,
) {
    val sandbox = PurchaseTracker.enabled
    val orderType = PurchaseTracker.getPurchaseType(productId)
    val callback = OrderResultCallback(manager, activity, productId)
    withContext(Dispatchers.IO) {
        CreateOrderSubmitter(
            productId = productId,
            orderType = orderType,
            callback = callback
        ).submit()
    }
}
