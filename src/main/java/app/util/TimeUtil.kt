/*
 * Formats the current local time and epoch-second timestamps with two decoded patterns, and
 * truncates epoch seconds to local midnight. Every method uses the device's default time zone.
 */
package app.util

import StrDecryptor.StringDecoder
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar

object TimeUtil {
    @JvmField
    val dateTimeFormatter = DateTimeFormatter.ofPattern(
        StringDecoder.decode(
            "",
            ""
        )
    )
    @JvmField
    val timeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(StringDecoder.decode("", ""))

    @JvmStatic
    fun formatNow(): String {
        return LocalDateTime.now().format(dateTimeFormatter)
    }

    @JvmStatic
    fun startOfDay(time: Long): Long {
        val calendar = Calendar.getInstance().apply {
            // The input is epoch seconds, so it is scaled to the milliseconds Calendar expects and
            // divided back on return. For example, an input at 15:30 local time comes back 55800
            // seconds smaller.
            timeInMillis = time * 1000
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis / 1000
    }

    @JvmStatic
    fun formatEpochSeconds(epochSeconds: Long): String {
        val dateTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.systemDefault())
        return dateTime.format(timeFormatter)
    }
}
