/*
 * Groups the strategies for one scene with its channel, country and user-type values, and makes
 * the whole group Parcelable. Fields are written as channels, country, scene name, strategy list,
 * user type, and the Parcel constructor reads them in exactly that order. The strategy list is
 * written with writeTypedList and rebuilt through GameStrategy.CREATOR, so each entry uses
 * GameStrategy's own parcel format.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

data class GameStrategyConfig(
    val channels: List<String>,         // 渠道列表
    val country: List<String>,          // 国家列表
    val scene_name: String,             // 场景名称
    val strategy: List<GameStrategy>, // 策略列表
    val user_type: String               // 用户类型
) : Parcelable {

    /**
     * Null lists read back as empty lists, and null strings read back as empty strings.
     */
    constructor(parcel: Parcel) : this(
        channels = parcel.createStringArrayList() ?: emptyList(),
        country = parcel.createStringArrayList() ?: emptyList(),
        scene_name = parcel.readString() ?: "",
        strategy = parcel.createTypedArrayList(GameStrategy.CREATOR) ?: emptyList(),
        user_type = parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(channels)
        parcel.writeStringList(country)
        parcel.writeString(scene_name)
        parcel.writeTypedList(strategy)
        parcel.writeString(user_type)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GameStrategyConfig> {
        override fun createFromParcel(parcel: Parcel): GameStrategyConfig {
            return GameStrategyConfig(parcel)
        }

        override fun newArray(size: Int): Array<GameStrategyConfig?> {
            return arrayOfNulls(size)
        }
    }
}
