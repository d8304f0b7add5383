/*
 * Marks the shared flag on the first call, then stores a NetworkCheckCallback as AdSdkState's
 * pending callback. If the SDK state is ready, it invokes that callback at once; otherwise it
 * starts one main-thread coroutine that awaits a FlagWaiter.
 */
package app.ads

import android.app.Activity
import com.evlaLin.mediation.sdk.bean.WCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.AdSdkState
import app.network.FlagWaiter
import app.ads.AdSdkManager.application
import app.util.Logger2

/**
 * 广告初始化回调
 */
class AdInitCallback(private val initializedRef: Ref.BooleanRef, val activity: Activity) : WCallback<Boolean> {
    override fun onCall(param: Boolean) {
        // Once the shared BooleanRef holds true, later calls return at once, whatever param is.
        if (initializedRef.element) return
        initializedRef.element = true
        Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", ""))

        val ctx = application
        val callback = NetworkCheckCallback(activity)
        AdSdkState.pendingCallback = callback
        // The isLoading flag is set before the coroutine starts, so a second callback that arrives
        // while loading starts no second waiter.
        if (AdSdkState.isReady) {
            callback.invoke(true)
        } else if (!AdSdkState.isLoading) {
            // 只启动一次加载
            AdSdkState.isLoading = true
            CoroutineScope(Dispatchers.Main).launch {
                FlagWaiter().await()
            }
        }
    }
}
