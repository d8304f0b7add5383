package app.network

import app.ads.TextHelper
import StrDecryptor.StringDecoder as StringCipher
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse
import app.ads.AdSdkManager

fun reportLoginFailure(result: UserLoginApiResponse) {
    // 尝试广播
    val sdkListener = AdSdkManager.sdkListener
    sdkListener?.onSdkLogin(false, null, result.message)
    val reportPath = StringCipher.decode("", "")
    // A missing message fails like a null passed to a non-null parameter
    if (result.message == null) {
        throw NullPointerException(TextHelper.resolveText("", "", reportPath, "", ""))
    }
}
