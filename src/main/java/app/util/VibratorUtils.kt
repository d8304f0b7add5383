/*
 * Looks up the device vibrator and then runs a timed buzz, a pattern or a cancel on it. On Android
 * 12 (API level S) and later it goes through VibratorManager's default vibrator, and before that
 * through the older Vibrator service. Each method repeats the same lookup on the Application it is
 * given, and no state is kept between calls.
 */
package app.util

import StrDecryptor.StringDecoder
import android.app.Application
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager

object VibratorUtils {

    fun vibrate(application: Application, milliseconds: Long) {
        // The service name is decoded at each call, and the result is cast directly, so a null
        // result throws at the cast.
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                application.getSystemService(StringDecoder.decode("", "")) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            application.getSystemService(StringDecoder.decode("", "")) as Vibrator
        }
        vibrator.vibrate(milliseconds)
    }

    fun vibrateWithPattern(application: Application, pattern: LongArray, repeat: Int) {
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                application.getSystemService(StringDecoder.decode("", "")) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            application.getSystemService(StringDecoder.decode("", "")) as Vibrator
        }
        // Pattern values alternate wait and on durations, starting with a wait; repeat is the
        // index to loop back to, or -1 to play once.
        vibrator.vibrate(pattern, repeat)
    }

    fun cancelVibration(application: Application) {
        val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                application.getSystemService(StringDecoder.decode("", "")) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            application.getSystemService(StringDecoder.decode("", "")) as Vibrator
        }
        // A missing vibrator fails here, outside the guarded cancel call
        vibrator!!
        // Only cancel() is guarded, and its exceptions are printed and swallowed.
        try {
            vibrator.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
