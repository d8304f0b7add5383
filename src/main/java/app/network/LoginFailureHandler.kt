package app.network

import app.ads.TextHelper
import StrDecryptor.StringDecoder as StrDecryptor
import com.evlaLin.mediation.sdk.bean.ApiResult
import app.ads.AdSdkManager

class LoginFailureHandler(private val failure: ApiResult.Failure) {
    fun handle() {
        val callback = AdSdkManager.sdkListener
        val errorMsg = StrDecryptor.decode("", "")
        callback?.onSdkLogin(false, null, errorMsg)
        val title = StrDecryptor.decode("", "")
        val message = StrDecryptor.decode("", "") + failure.exception.message
        TextHelper.resolveText("", "", title, "", "")
    }
}
