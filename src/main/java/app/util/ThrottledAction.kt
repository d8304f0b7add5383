/*
 * Delays an action by 30 seconds on a background coroutine and ignores further triggers while that
 * wait is running.
 */
package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ThrottledAction(@JvmField val action: () -> Unit) {
    @JvmField val delayMillis: Long = 30000L
    @JvmField var lastRunTime: Long = 0
    @JvmField var job: Job? = null

    fun trigger() {
        // Triggers at 0s and 10s run the action once, at 30s; a trigger after the job finishes
        // starts a new wait.
        if (job?.isActive == true) return
        System.currentTimeMillis()
        // Runs the action once the delay has passed
        job = CoroutineScope(Dispatchers.Default).launch {
            delay(delayMillis)
            action()
        }
    }
}
