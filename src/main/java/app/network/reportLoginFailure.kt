package app.network

import app.ads.GameSdk
import app.ads.TextCombiner
import app.crypto.StringCipher
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse

fun reportLoginFailure(result: UserLoginApiResponse) {
    // 尝试广播
    val sdkListener = GameSdk.AdSdkManager.sdkListener
    sdkListener?.onSdkLogin(false, null, result.message)
    val reportPath = StringCipher.decode("", "")
    result.code
    // A missing message fails like a null passed to a non-null parameter
    if (result.message == null) {
        throw NullPointerException(TextCombiner.combine("", "", reportPath, "", ""))
    }
}
