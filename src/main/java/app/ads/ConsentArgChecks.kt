/*
 * Checks two nullable arguments through Kotlin's Intrinsics. The first check is reported under the
 * name country; the second is reported under a name decoded from state and memory.
 */
package app.ads

import kotlin.jvm.internal.Intrinsics

/**
 * 参数非空检查，为空时抛出 NullPointerException
 */
object ConsentArgChecks {
    fun checkArgs(
        dataProcessingOptions: String?,
        country: String,
        state: String,
        memory: String,
        flag: String?
    ) {
        Intrinsics.checkNotNullParameter(dataProcessingOptions, country)
        Intrinsics.checkNotNullParameter(flag, StrDecryptor.StringDecoder.decode(state, memory))
    }
}
