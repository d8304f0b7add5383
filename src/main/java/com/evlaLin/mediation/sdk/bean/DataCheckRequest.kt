/*
 * Order data-check request body for kotlinx.serialization, which uses the snake_case property
 * names as JSON keys because none has a SerialName.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class DataCheckRequest(
    var app_id: String,
    var app_key: String,
    var channel: String,
    var gaid: String,
    var game_type: Int,
    var w_product_name: String,
    var order_no: String,
    var amount: Double,
    var currency: String,
    var remark: String,
    var ts: Int,
    var ver: String,
    var sdk_ver: String,
    var tz: String,
)
