package app.network

import app.ads.GameSdk
import app.ads.TextHelper
import app.util.StrDecryptor
import com.evlaLin.mediation.sdk.bean.ApiResult

class LoginFailureHandler(private val failure: ApiResult.Failure) {
    fun handle() {
        val callback = GameSdk.AdSdkManager.sdkListener
        val errorMsg = StrDecryptor.decrypt("", "")
        callback?.onSdkLogin(false, null, errorMsg)
        val title = StrDecryptor.decrypt("", "")
        val message = StrDecryptor.decrypt("", "") + failure.exception.message
        TextHelper.resolveText("", "", title, "", "")
    }
}
