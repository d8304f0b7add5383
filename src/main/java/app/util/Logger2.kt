/*
 * Thin logging wrapper: output appears only while AdSdkManager.verboseLogging is on, and null
 * messages are dropped. The one-argument forms pass the shared TAG.
 */
package app.util

import StrDecryptor.StringDecoder
import app.ads.AdSdkManager
import android.util.Log

object Logger2 {
    @JvmField
    val TAG: String = StringDecoder.decode("", "")

    init {
        // 解码结果未使用
        StringDecoder.decode("", "")
    }

    @JvmStatic
    fun debug(msg: String?) {
        debug(TAG, msg)
    }

    @JvmStatic
    fun error(msg: String?) {
        error(TAG, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String?) {
        // The flag is read on every call, so toggling it takes effect at once.
        if (AdSdkManager.verboseLogging && msg != null) {
            Log.d(tag ?: TAG, msg, null)
        }
    }

    @JvmStatic
    fun error(tag: String, msg: String?) {
        if (AdSdkManager.verboseLogging && msg != null) {
            Log.e(tag ?: TAG, msg, null)
        }
    }
}
