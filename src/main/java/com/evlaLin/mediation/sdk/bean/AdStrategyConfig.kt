/*
 * Holds one scene's ad strategy settings and passes them between Android components through a
 * Parcel. The Parcel constructor must read the four fields in exactly the order writeToParcel
 * writes them, or values land in the wrong fields.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

data class AdStrategyConfig(
    val country: List<String>?,
    val scene_name: String,
    val strategy: List<Strategy>?,
    val user_type: String
): Parcelable{
    /**
     * A null list written out reads back as null here, so both lists stay nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(Strategy.CREATOR),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(country)
        dest.writeString(scene_name)
        // Each Strategy writes its own fields, and Strategy.CREATOR reads them back above.
        dest.writeTypedList(strategy)
        dest.writeString(user_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdStrategyConfig> {
        override fun createFromParcel(parcel: Parcel): AdStrategyConfig {
            return AdStrategyConfig(parcel)
        }

        override fun newArray(size: Int): Array<AdStrategyConfig?> {
            return arrayOfNulls(size)
        }
    }
}
