package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Run the timer-task system in a coroutine loop.
 */
class TickLoop
/**
 * Create a running loop to fire the tasks.
 */(private val timer: ThrottledAction) {

    /**
     * Run the tick loop for as long as the given scope is active (it can be cancelled).
     */
    suspend fun run(context: CoroutineScope) {
        while (context.isActive) {
            delay(timer.delayMillis - timer.lastRunTime)

            val before = System.currentTimeMillis()
            timer.action()
            val after = System.currentTimeMillis()

            timer.lastRunTime = after - before
        }
    }
}
