/*
 * Serializable ad position record; the ad type stays a plain string, not AdType.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class AdPosBean(
    val ad_pos: String,//广告位置
    val ad_type: String,//广告类型
    val is_low: Boolean
)
