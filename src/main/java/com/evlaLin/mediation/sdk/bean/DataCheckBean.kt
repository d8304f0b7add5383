/*
 * Serializable holder of a single required integer read from the purchase_type key.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class DataCheckBean (
    val purchase_type:Int
)
