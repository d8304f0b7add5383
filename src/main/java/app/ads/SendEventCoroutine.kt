/*
 * Logs, loads the SdkNetwork object, then calls acknowledgePurchase with eventName on the IO
 * dispatcher, suspending the caller until it finishes.
 */
package app.ads

import app.network.acknowledgePurchase
import app.network.SdkNetwork
import app.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 记录日志后切到 IO 调度器执行带参数的任务 */
suspend fun sendEventCoroutine(eventName: String) {
    Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", ""))
    SdkNetwork
    withContext(Dispatchers.IO) {
        acknowledgePurchase(eventName)
    }
}
