package app.network

import app.ads.GameSdk
import app.ads.TextHelper
import app.util.StrDecryptor

class LoginExceptionHandler(private val exception: Exception) {
    fun handle() {
        val context = GameSdk.AdSdkManager.application
        val callback = GameSdk.AdSdkManager.sdkListener
        val logMsg = StrDecryptor.decrypt("", "")
        val errorMsg = StrDecryptor.decrypt("", "") + exception.message
        callback?.onSdkLogin(false, null, errorMsg)
        TextHelper.resolveText("", "", logMsg, "", "")
    }

}
