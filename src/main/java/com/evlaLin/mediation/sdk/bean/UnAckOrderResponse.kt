/*
 * Serializable reply carrying a code, message, trace_id and a nullable list of UnAckOrderBean
 * entries.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class UnAckOrderResponse(
    val code: Int,
    val data: List<UnAckOrderBean>?,
    val message: String,
    val trace_id: String
)
