package app.util

import decoder.StringDecoder
import app.ads.AdSdkManager
import android.util.Log

object Logger2 {
    val TAG: String = StringDecoder.decode("", "")

    init {
        // 解码结果未使用
        StringDecoder.decode("", "")
    }

    fun debug(msg: String?) {
        debug(TAG, msg)
    }

    fun error(msg: String?) {
        error(TAG, msg)
    }

    fun debug(tag: String, msg: String?) {
        if (AdSdkManager.verboseLogging && msg != null) {
            Log.d(tag ?: TAG, msg, null)
        }
    }

    fun error(tag: String, msg: String?) {
        if (AdSdkManager.verboseLogging && msg != null) {
            Log.e(tag ?: TAG, msg, null)
        }
    }
}
