package app.ads

import StrDecryptor.StringDecoder as StringCodec
import kotlin.jvm.internal.Intrinsics

internal object TextHelper {
  fun resolveText(nameData: String, nameKey: String, data: String?, acc: String, seed: String): String {
    // null check on data, reported under the decoded parameter name
    Intrinsics.checkNotNullParameter(data, StringCodec.decode(nameData, nameKey))
    return StringCodec.decode(acc, seed)
  }
}
