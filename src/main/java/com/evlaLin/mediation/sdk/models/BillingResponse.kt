/*
 * A billing failure as an ErrorType, a debug message and a numeric response code.
 */
package com.evlaLin.mediation.sdk.models

import com.evlaLin.mediation.sdk.enums.ErrorType

data class BillingResponse(
    val errorType: ErrorType,
    val debugMessage: String,
    val responseCode: Int,
)
