/*
 * Carries an integer code and a message, decoded through kotlinx.serialization.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class FcmTokenResponse(
    val code: Int,
    val message: String
)
