/*
 * Polls AdSdkState.isReady every 200 ms for up to 3 seconds, then invokes the pending callback
 * with true and clears isLoading.
 */
package app.network

import kotlinx.coroutines.delay

/**
 * SDK 等待器：检测状态标志并执行回调
 */
class FlagWaiter {
    suspend fun await() {
        val startTime = System.currentTimeMillis()
        val timeout = 3000L

        while (!AdSdkState.isReady && System.currentTimeMillis() - startTime < timeout) {
            delay(200)
        }

        AdSdkState.pendingCallback?.invoke(true)
        AdSdkState.isLoading = false
    }
}
