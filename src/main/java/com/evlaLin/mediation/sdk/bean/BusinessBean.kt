/*
 * Holds a serializable pair of a name and an app key, with value equality over both fields and a
 * text form that wraps them in decoded labels.
 */
package com.evlaLin.mediation.sdk.bean

import StrDecryptor.StringDecoder
import kotlinx.serialization.Serializable

@Serializable
data class BusinessBean(
    var name:String,
    var appKey:String = ""
){
    /**
     * Builds the text from a decoded prefix, then name, a decoded separator, appKey and a closing
     * parenthesis.
     */
    override fun toString(): String {
        return StringBuilder(StringDecoder.decode("", ""))
            .append(name)
            .append(StringDecoder.decode("", ""))
            .append(appKey).append(')')
            .toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BusinessBean) return false

        if (name != other.name) return false
        if (appKey != other.appKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + appKey.hashCode()
        return result
    }


}
