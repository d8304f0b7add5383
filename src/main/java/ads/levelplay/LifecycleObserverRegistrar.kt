/*
 * Once register is called, the NativeAdController receives process-wide lifecycle events.
 */
package ads.levelplay

import androidx.lifecycle.ProcessLifecycleOwner

class LifecycleObserverRegistrar(private val holder: NativeAdController) {

    fun register() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(holder)
    }
}
