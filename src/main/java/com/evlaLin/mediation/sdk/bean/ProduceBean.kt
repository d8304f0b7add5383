/*
 * Mutable, serializable pairing of productId and dollar_price, where the price is stored as a
 * string.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class ProduceBean(
    var productId: String,
    var dollar_price: String
)
