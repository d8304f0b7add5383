/*
 * Holds eight mutable request fields as a kotlinx-serializable data class.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * Encoded keys match the property names exactly, such as app_id and sdk_ver.
 */
@Serializable
data class CreateOrderRequest(
    var app_id: String,
    var gaid: String,
    var w_type: Int,
    var w_product_name: String,
    var ts: Int,
    var ver: String,
    var sdk_ver: String,
    var tz: String,
)
