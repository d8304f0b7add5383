/*
 * Serializable mutable record; its property names, such as app_id and sdk_ver, become the
 * serialized keys.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class UnAckOrderRequest(
    var app_id: String,
    var gaid: String,
    var ts: Int,
    var ver: String,
    var sdk_ver: String,
    var tz: String
)
