/*
 * Serializable response holding an integer code and a message, decoded using the property names as
 * keys.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class AckResponse(
    val code: Int,
    val message: String,
)
