package app.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The SDK's background executor and its way onto the main thread.
 */
object ThreadUtils {
    @JvmField
    val executor: Executor = Executors.newCachedThreadPool()

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /** Runs the task now when called on the main thread, otherwise posts it there. */
    @JvmStatic
    fun runOnUiThread(task: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            mainHandler.post(task)
        }
    }
}
