package billing

import com.evlaLin.mediation.sdk.models.BillingResponse

/** Receives the billing errors of a [BillingBuilder]; [PurchaseErrorHandler] is the one the SDK sets. */
interface BillingCallback {
    fun handleBillingError(manager: BillingBuilder, error: BillingResponse)
}
