package app.network

import app.ads.TextHelper
import StrDecryptor.StringDecoder as StrDecryptor
import app.ads.AdSdkManager
class LoginExceptionHandler(private val exception: Exception) {
    fun handle() {
        val context = AdSdkManager.application
        val callback = AdSdkManager.sdkListener
        val logMsg = StrDecryptor.decode("", "")
        val errorMsg = StrDecryptor.decode("", "") + exception.message
        callback?.onSdkLogin(false, null, errorMsg)
        TextHelper.resolveText("", "", logMsg, "", "")
    }

}
