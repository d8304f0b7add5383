package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * 广告配置核心数据类
 */
@Serializable
data class AdConfig(
    val default_sdk_type: String, // 默认平台
    val admob_application_id: String,
    val bannerIds: List<AdPosBean>?, // Banner广告位配置
    val interIds: List<AdPosBean>?, // 插页广告位配置
    val is_appKey: String,
    val max_appKey: String,
    val max_review_api_key: String,
    val nativeIds: List<AdPosBean>?, // 原生广告位配置
    val rewardIds: List<AdPosBean>?, // 激励广告位配置
    val splashIds: List<AdPosBean>? // 开屏广告位配置
)
