/*
 * Wraps a single w_order_id string, serialized under that exact key name.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class OrderBean(
    val w_order_id: String
)
