package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

// 数据校验响应
@Serializable
data class DataCheckResponse(val code:Int,val message:String,val data: DataCheckBean?)
