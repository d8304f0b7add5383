package app.network

/**
 * Result of the data-check request: success, error code, message, and the purchase-type flag (purchase_type == 0)
 */
typealias DataCheckListener = (success: Boolean, code: Int, message: String, isIap: Boolean) -> Unit
