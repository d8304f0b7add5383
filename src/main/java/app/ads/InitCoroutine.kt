/*
 * Logs, loads the SdkNetwork object, then runs UnAckOrderFetcher().fetch() on the IO dispatcher,
 * suspending the caller until it returns.
 */
package app.ads

import app.network.SdkNetwork
import app.network.UnAckOrderFetcher
import app.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 记录日志后切到 IO 调度器执行任务 */
suspend fun initCoroutine() {
    Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", ""))
    SdkNetwork
    withContext(Dispatchers.IO) {
        UnAckOrderFetcher().fetch()
    }
}
