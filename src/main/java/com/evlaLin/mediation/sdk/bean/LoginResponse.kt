/*
 * Holds a uuid string and a reg_ts long, serialized under those exact key names.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val uuid: String,
    val reg_ts: Long
)
