/*
 * Carries a response code, a message and a nullable list of GameStrategyConfig items so the whole
 * result can cross an Android Parcel. writeToParcel writes the three fields, the secondary
 * constructor reads them back in that same order, and the CREATOR companion is what the platform
 * calls to rebuild instances.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable
import StrDecryptor.StringDecoder
import app.text.TextBuilder

data class GameStrategyConfigList(
    val code: Int,
    val data: MutableList<GameStrategyConfig>?,
    val message: String
) : Parcelable {

    // Reads in the same order as writeToParcel: code, message, data
    constructor(parcel: Parcel) : this(
        code = parcel.readInt(),
        message = parcel.readString() ?: "",
        data = parcel.createTypedArrayList(GameStrategyConfig.CREATOR)
    )

    /**
     * Code and data are appended after decoded label pieces; message and a closing parenthesis are
     * then passed to TextBuilder.appendWith.
     */
    override fun toString(): String {
        return TextBuilder.appendWith(
            StringBuilder()
                .append(StringDecoder.decode("", "")).append(code)
                .append(StringDecoder.decode("", "")).append(data)
                .append(StringDecoder.decode("", "")),
            message,
            ')'
        )
    }

    /**
     * The write order must match the Parcel constructor, or each read would take the wrong field's
     * bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        // A null list can be written here and comes back as null from createTypedArrayList.
        parcel.writeTypedList(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GameStrategyConfigList> {
        override fun createFromParcel(parcel: Parcel): GameStrategyConfigList {
            return GameStrategyConfigList(parcel)
        }

        override fun newArray(size: Int): Array<GameStrategyConfigList?> {
            return arrayOfNulls(size)
        }
    }
}
