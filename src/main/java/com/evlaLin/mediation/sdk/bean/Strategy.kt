/*
 * Carries one ad strategy (its condition map, status, rate and id) and makes it Parcelable so it
 * can be passed between Android components. writeToParcel and the parcel constructor must handle
 * the fields in the same order: map, ad_status, rate, then strategy_id. The map is written by
 * private Parcel extensions in the companion as a count followed by key/value pairs.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

/**
 *
 * @property ad_cond Map<String, Any> 策略条件
 * @property ad_status Int
 * @property rate Int
 * @property strategy_id String 策略id
 */

data class Strategy(
    val ad_cond: Map<String, Any> = mutableMapOf<String, Any>(),
    val ad_status: Int,
    val rate: Int,
    val strategy_id: String
) : Parcelable {
    /**
     * If the id reads back as null, it becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readMutableMapFromParcel(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeMutableMapToParcel(ad_cond)
        parcel.writeInt(ad_status)
        parcel.writeInt(rate)
        parcel.writeString(strategy_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Strategy> {
        private fun Parcel.writeMutableMapToParcel(fieldMap: Map<String, Any>) {
            // The size is written first so the reader knows how many pairs follow.
            writeInt(fieldMap.size)
            fieldMap.forEach { (key, value) ->
                writeString(key)
                writeValue(value)
            }
        }

        private fun Parcel.readMutableMapFromParcel(): MutableMap<String, Any> {
            return mutableMapOf<String, Any>().apply {
                repeat(readInt()) {
                    val key = readString() ?: ""
                    val value = readValue(Any::class.java.classLoader)
                    // readValue may return null, and such pairs are dropped because the map only
                    // holds non-null values.
                    if (value != null) {
                        this[key] = value // 将键值对放入 Map 中
                    }
                }
            }
        }

        override fun createFromParcel(parcel: Parcel): Strategy {
            return Strategy(parcel)
        }

        override fun newArray(size: Int): Array<Strategy?> {
            return arrayOfNulls(size)
        }
    }
}
