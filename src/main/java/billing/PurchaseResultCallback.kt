/*
 * Turns the outcome of a purchase attempt into analytics events and manager calls. The invoke
 * entry point forwards its arguments to handleResult and always returns true. On success, the
 * purchase info and reason string go to the manager's handlePurchase. On failure, an error report
 * is posted to the main thread. Analytics events are tracked for both outcomes unless the product
 * type is COMBINED.
 */
package billing

import app.util.AnalyticsReporter
import android.os.Handler
import android.os.Looper
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.BillingResponse
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import StrDecryptor.StringDecoder
internal class PurchaseResultCallback(
    private val productType: ProductType,
    private val purchaseInfo: PurchaseInfo,
    private val manager: BillingBuilder,
) : (Boolean, String, Int, String) -> Boolean {

    /**
     * The argument order differs from handleResult, which takes reportType first and success last.
     */
    override fun invoke(success: Boolean, reason: String, reportType: Int, message: String): Boolean {
        handleResult(reportType, reason, message, success)
        return true
    }

    fun handleResult(reportType: Int, reason: String, message: String, success: Boolean) {
        if (success) {
            if (productType != ProductType.COMBINED) {
                AnalyticsReporter.trackEvent(
                    productName = purchaseInfo.product,
                    isSubscribe = true,
                    isSuccess = true,
                    orderId = reason,
                    errorCode = 0,
                    errorMsg = ""
                )
            }
            // The third argument is false exactly when the product type is COMBINED, the same case
            // that skips the analytics event above.
            manager.handlePurchase(purchaseInfo, reason, productType != ProductType.COMBINED)
        } else {
            if (productType != ProductType.COMBINED) {
                AnalyticsReporter.trackEvent(
                    productName = purchaseInfo.product,
                    isSubscribe = false,
                    isSuccess = false,
                    orderId = reason,
                    errorCode = reportType,
                    errorMsg = message
                )
            }
            // Posting to the main looper runs the report on the main thread, whichever thread
            // delivered the result.
            Handler(Looper.getMainLooper()).post {
                reportFailure(manager, reportType)
            }
        }
    }

    companion object {
        // Only reports when a listener is registered on the manager.
        private fun reportFailure(manager: BillingBuilder, reportType: Int) {
            val listener = manager.listener ?: return
            PurchaseErrorHandler.handleBillingError(
                manager,
                BillingResponse(ErrorType.PLATFORM_ERROR, StringDecoder.decode("", ""), reportType)
            )
        }
    }
}
