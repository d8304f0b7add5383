/*
 * Receives the server's create-order result for one product. On success it opens the Play purchase
 * flow through completeOrder and tracks a successful order event. On failure it tracks a failed
 * event with the code and message, then posts a PLATFORM_ERROR report to the main thread. invoke
 * returns true whatever the outcome, and the reason argument is sent as the event's order id.
 */
package billing

import app.util.AnalyticsReporter
import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.models.BillingResponse

internal class OrderResultCallback(
    private val manager: BillingBuilder,
    private val activity: Activity,
    private val productId: String,
) : (Boolean, String, Int, String) -> Boolean {

    override fun invoke(success: Boolean, reason: String, reportType: Int, message: String): Boolean {
        handleResult(reportType, reason, message, success)
        return true
    }

    fun handleResult(reportType: Int, reason: String, message: String, success: Boolean) {
        if (success) {
            // The flow is opened before the event is tracked. A refused launch is reported by
            // completeOrder, yet the event below still records success.
            manager.completeOrder(activity, productId)
            AnalyticsReporter.trackEvent(
                productName = productId,
                isSubscribe = false,
                isSuccess = true,
                orderId = reason,
                errorCode = 0,
                errorMsg = ""
            )
        } else {
            AnalyticsReporter.trackEvent(
                productName = productId,
                isSubscribe = false,
                isSuccess = false,
                orderId = reason,
                errorCode = reportType,
                errorMsg = message
            )
            // Posted rather than run inline, so the error report runs on the main thread whichever
            // thread delivered the result.
            Handler(Looper.getMainLooper()).post {
                reportPlatformError(manager, message, reportType)
            }
        }
    }

    companion object {
        // Only reports when a listener is registered on the manager.
        private fun reportPlatformError(manager: BillingBuilder, message: String, reportType: Int) {
            val listener = manager.listener ?: return
            PurchaseErrorHandler.handleBillingError(
                manager,
                BillingResponse(ErrorType.PLATFORM_ERROR, message, reportType)
            )
        }
    }
}
