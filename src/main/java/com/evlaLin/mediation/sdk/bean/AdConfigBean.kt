/*
 * Serializable ad entry holding its name, AdType, the SDK used, position and an isLow flag.
 */
package com.evlaLin.mediation.sdk.bean

import app.ads.AdType
import kotlinx.serialization.Serializable

@Serializable
data class AdConfigBean(
    var name: String,//广告名
    var type: AdType,//广告类型
    var business: String,//对应接入SDK
    var adPosition: String,//广告位置
    var isLow: Boolean
)
