/*
 * Describes one strategy as action and condition maps plus a rate and an ID, and makes it an
 * Android Parcelable. writeToParcel writes the two maps, then the rate, then the ID, and the
 * Parcel constructor reads them back in that same order, so the two must always change together.
 * Each map is stored as its entry count followed by key/value pairs, with values going through
 * Parcel's generic writeValue and readValue.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

data class GameStrategy(
    val actions: Map<String, Any> = mutableMapOf(),    // 策略内容
    val conditions: Map<String, Any> = mutableMapOf(), // 触发条件
    val rate: Int,                                     // 触发概率
    val strategy_id: String                            // 策略 ID
) : Parcelable {

    /**
     * A null ID read from the parcel becomes an empty string rather than failing.
     */
    constructor(parcel: Parcel) : this(
        actions = parcel.readMutableMapFromParcel(),
        conditions = parcel.readMutableMapFromParcel(),
        rate = parcel.readInt(),
        strategy_id = parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeMutableMapToParcel(actions)
        parcel.writeMutableMapToParcel(conditions)
        parcel.writeInt(rate)
        parcel.writeString(strategy_id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GameStrategy> {
        override fun createFromParcel(parcel: Parcel): GameStrategy {
            return GameStrategy(parcel)
        }

        override fun newArray(size: Int): Array<GameStrategy?> {
            return arrayOfNulls(size)
        }

        // 扩展函数：便于 Map<String, Any> 序列化（null 值不会读入）
        private fun Parcel.readMutableMapFromParcel(): Map<String, Any> {
            // The stored count drives the loop, so an empty map round-trips as 0 and comes back
            // empty. A null key is stored under the empty string, where a later entry with the
            // same key overwrites it.
            val size = readInt()
            return mutableMapOf<String, Any>().apply {
                repeat(size) {
                    val key = readString() ?: ""
                    val value = readValue(Any::class.java.classLoader)
                    if (value != null) {
                        this[key] = value
                    }
                }
            }
        }

        private fun Parcel.writeMutableMapToParcel(map: Map<String, Any>) {
            // The count is written first because the reader needs it to know how many pairs
            // follow.
            writeInt(map.size)
            map.entries.forEach { (key, value) ->
                writeString(key)
                writeValue(value)
            }
        }
    }
}
