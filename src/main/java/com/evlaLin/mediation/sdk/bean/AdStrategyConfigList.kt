/*
 * Holds a status code, a message and a list of AdStrategyConfig entries, and passes them through a
 * Parcel. Each entry is written and read by AdStrategyConfig's own Parcelable code.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

data class AdStrategyConfigList(
    val code: Int,
    val message: String,
    val data: List<AdStrategyConfig>?
): Parcelable{
    /**
     * This reads an int, a string, then the typed list, the same order writeToParcel uses.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(AdStrategyConfig.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(code)
        dest.writeString(message)
        dest.writeTypedList(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdStrategyConfigList> {
        override fun createFromParcel(parcel: Parcel): AdStrategyConfigList {
            return AdStrategyConfigList(parcel)
        }

        override fun newArray(size: Int): Array<AdStrategyConfigList?> {
            return arrayOfNulls(size)
        }
    }
}
