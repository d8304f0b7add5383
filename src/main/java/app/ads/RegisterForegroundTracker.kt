/*
 * Adds ForegroundTracker as an observer of the whole app process lifecycle.
 */
package app.ads

import androidx.lifecycle.ProcessLifecycleOwner

/** 生命周期注册 */
fun registerForegroundTracker() {
    ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundTracker)
}
