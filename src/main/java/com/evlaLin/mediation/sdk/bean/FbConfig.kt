/*
 * Holds three Facebook string settings, decoded with kotlinx.serialization.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails on any missing key.
 */
@Serializable
data class FbConfig(
    val facebook_client_token: String,
    val facebook_id: String,
    val facebook_login_protocal_scheme:String,
)
