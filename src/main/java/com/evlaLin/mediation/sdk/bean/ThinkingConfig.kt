/*
 * Holds access settings (an app id and a server URL) for kotlinx.serialization.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class ThinkingConfig(
    /**
     * 接入信息
     */
    var app_id: String,
    /**
     * 接入信息
     */
    var server_url: String
)
