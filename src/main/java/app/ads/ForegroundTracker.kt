/*
 * Lifecycle observer that records pause state and keeps a single banner refresh coroutine running
 * while resumed. onPause cancels that job; onResume shows a splash only when it follows a pause,
 * then starts a new RefreshLoop job on the main dispatcher.
 */
package app.ads

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import StrDecryptor.StringDecoder
import app.util.Logger2
import app.util.MmkvStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object ForegroundTracker : DefaultLifecycleObserver {
    var pending = false
    var currentTag = ""
    var level = 0
    var startTime = 0L
    var elapsedTime = 0L

    var savedTime = 0L
    var isPaused = false

    var refreshJob: Job? = null

    init {
        // Read once, when the object is first accessed, defaulting to 0 when nothing is stored.
        savedTime = MmkvStore.getLong(StringDecoder.decode("", ""), 0L)
        Logger2.debug(StringDecoder.decode("", "") + savedTime / 1000 + "")
    }

    fun currentElapsedTime(): Long = elapsedTime

    fun clearPending() {
        pending = false
    }

    override fun onPause(owner: LifecycleOwner) {
        Logger2.debug(StringDecoder.decode("", ""))
        isPaused = true
        refreshJob?.cancel()
        refreshJob = null
    }

    override fun onResume(owner: LifecycleOwner) {
        Logger2.debug(StringDecoder.decode("", ""))
        if (isPaused) {
            AdController.showSplash(StringDecoder.decode("", ""), false)
        }
        isPaused = false
        refreshJob?.cancel()
        // Cancelling first keeps at most one loop running; the loop receives its own coroutine
        // scope, so cancelling refreshJob stops it.
        refreshJob = CoroutineScope(Dispatchers.Main).launch { RefreshLoop.refreshBanners(this) }
    }
}
