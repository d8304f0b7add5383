/*
 * Reads the window's pixel size through the API each Android version offers, and uses it to decide
 * whether the width-to-height ratio passes a fixed threshold.
 */
package app.util

import StrDecryptor.StringDecoder
import android.app.Activity
import android.content.res.Configuration
import android.os.Build

/**
 * The suppression covers defaultDisplay and its width and height, which the pre-R branches still
 * use.
 */
@Suppress("DEPRECATION")
object ScreenUtils {

    /**
     * 获取屏幕高度
     */
    fun getScreenHeight(activity: Activity): Int {
        // From R on, currentWindowMetrics gives the current window's bounds; earlier versions fall
        // back to the default display.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.windowManager.currentWindowMetrics.bounds.height()
        } else {
            activity.windowManager.defaultDisplay.height
        }
    }
    /**
     * 获取屏幕宽度
     */
    fun getScreenWidth(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.windowManager.currentWindowMetrics.bounds.width()
        } else {
            activity.windowManager.defaultDisplay.width
        }
    }

    fun isScreenRatioOk(activity: Activity?): Boolean {
        // A missing activity or a zero dimension counts as passing, which also keeps a zero height
        // out of the division.
        if (activity == null) return true
        val width = getScreenWidth(activity)
        val height = getScreenHeight(activity)
        if (width == 0 || height == 0) return true
        val ratio = width.toFloat() / height
        // Portrait 1080x1920 gives 0.5625 and passes, while 1080x2340 gives about 0.4615 and
        // fails. Any width above height gives a ratio over 1 and passes.
        if (ratio > 0.5622) {
            Logger2.debug(
                Logger2.TAG, StringBuilder()
                    .append(StringDecoder.decode("", ""))
                    .append(activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                    .append(StringDecoder.decode("", "")).append(width)
                    .append(StringDecoder.decode("", "")).append(height)
                    .append(StringDecoder.decode("", "")).append(ratio)
                    .append(StringDecoder.decode("", ""))
                    .toString())
            return true
        }
        // This is the same log as above; only the result differs.
        Logger2.debug(
            Logger2.TAG, StringBuilder()
                .append(StringDecoder.decode("", ""))
                .append(activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                .append(StringDecoder.decode("", "")).append(width)
                .append(StringDecoder.decode("", "")).append(height)
                .append(StringDecoder.decode("", "")).append(ratio)
                .append(StringDecoder.decode("", ""))
                .toString())
        return false
    }

}
