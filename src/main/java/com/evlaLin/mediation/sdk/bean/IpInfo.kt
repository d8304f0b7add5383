/*
 * A kotlinx-serializable response holding a numeric code, an optional Data payload and a message
 * string.
 */
package com.evlaLin.mediation.sdk.bean

import StrDecryptor.StringDecoder
import kotlinx.serialization.Serializable
import app.text.TextBuilder

@Serializable
data class IpInfo(
    val code: Int,
    val data: Data?,
    val msg: String

){
    /**
     * A null data is appended as "null"; msg and a closing parenthesis are passed to
     * TextBuilder.appendWith.
     */
    override fun toString(): String {
        return TextBuilder.appendWith(
            StringBuilder().append(StringDecoder.decode("", ""))
                .append(code).append(StringDecoder.decode("", "")).append(data)
                .append(StringDecoder.decode("", "")),
            msg,
            ')'
        )
    }

}
