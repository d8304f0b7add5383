/*
 * Reports a thrown login error: a set SDK listener gets onSdkLogin(false, null, …) with the
 * exception message appended, then TextHelper.resolveText gets a decoded string.
 */
package app.network

import app.ads.TextHelper
import StrDecryptor.StringDecoder
import app.ads.AdSdkManager
class LoginExceptionHandler(private val exception: Exception) {
    fun handle() {
        val callback = AdSdkManager.sdkListener
        val logMsg = StringDecoder.decode("", "")
        val errorMsg = StringDecoder.decode("", "") + exception.message
        callback?.onSdkLogin(false, null, errorMsg)
        TextHelper.resolveText("", "", logMsg, "", "")
    }

}
