/*
 * Base class for one ad unit, holding its identity, revenue and load state. It also runs a timeout
 * countdown. startTimer posts startCountdown to the UI thread, which cancels any earlier
 * TimeoutTimer and starts a new one for timeoutMillis. Subclasses supply the load, reload and show
 * steps.
 */
package ad.report

import app.util.ThreadUtils
import kotlin.math.roundToInt

abstract class AdLoader {

    companion object {

        fun toSeconds(ms: Long): Int {
            // Negative durations count as zero, and the result rounds to the nearest second, so
            // 1499 ms gives 1 and 1500 ms gives 2.
            val clamped = if (ms < 0) 0L else ms
            return (clamped / 1000.0).roundToInt()
        }



        fun startCountdown(ad: AdLoader) {                 // @UiThread
            ad.timer?.cancel()
            ad.timer = TimeoutTimer(ad, ad.timeoutMillis)
            ad.timer?.start()
        }
    }

    var revenue = 0.0
    var unitId: String? = null
    var adId = StringBuilder().toString()
    var loaded = false
    var loadedAt = 0L
    var ecpm= 0.0

    var placement =  StringBuilder().toString()

    var listener : AdEventReporter? = null

    @JvmField var state = AdState.IDLE

    var timer: TimeoutTimer? = null
    var timeoutMillis = 45000L

    fun setState(state: AdState) {
        this.state = state
    }

    fun startTimer() {
        ThreadUtils.runOnUiThread(Runnable { startCountdown(this) })
    }

    fun cancelTimer() {
        timer?.cancel()
    }


    abstract fun reload()

    abstract fun load(key: String, listener: AdEventReporter?)

    abstract fun isLoaded(): Boolean

    abstract fun show()
}
