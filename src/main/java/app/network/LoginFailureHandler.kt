/*
 * Reports a login that returned ApiResult.Failure: a set SDK listener gets onSdkLogin(false, null,
 * …) with a fixed decoded message, and TextHelper.resolveText then receives a decoded title.
 */
package app.network

import app.ads.TextHelper
import StrDecryptor.StringDecoder
import com.evlaLin.mediation.sdk.bean.ApiResult
import app.ads.AdSdkManager

class LoginFailureHandler(private val failure: ApiResult.Failure) {
    fun handle() {
        val callback = AdSdkManager.sdkListener
        val errorMsg = StringDecoder.decode("", "")
        callback?.onSdkLogin(false, null, errorMsg)
        val title = StringDecoder.decode("", "")
        val message = StringDecoder.decode("", "") + failure.exception.message
        TextHelper.resolveText("", "", title, "", "")
    }
}
