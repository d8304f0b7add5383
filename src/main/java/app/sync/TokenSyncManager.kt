/*
 * Uploads a push token once for each new value. startSync launches a main-thread coroutine that
 * skips the upload when the token equals the one stored after the last success. Otherwise it reads
 * the app id from the SDK config and a stored adid value, then posts all three as a form on the IO
 * dispatcher. Only a success result whose code is 200 stores the token, so later calls with it
 * return early. Other codes, failures and exceptions are only logged and leave the stored token
 * unchanged, so a later call tries again. An atomic flag lets at most one sync run at a time.
 */
package app.sync

import StrDecryptor.StringDecoder
import app.ads.AdSdkManager
import app.network.FormPostRequest
import app.network.HttpClientHolder
import app.util.Logger2
import app.util.MmkvStore
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.FcmTokenResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TokenSyncManager {
    /**
     * Set to true before the coroutine starts and reset in finally, so every exit path, including
     * the early returns, releases it.
     */
    private val syncing = AtomicBoolean(false)

    fun startSync(token: String) {
        // 1. 防重复并发请求（同步过程中不再发起）
        if (syncing.get()) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }

        // 加锁并发控制
        if (!syncing.compareAndSet(false, true)) {
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            try {
                // 3. 已成功上传的 token 不再重复上传
                val hasReportedToken = MmkvStore.getString(StringDecoder.decode("", ""), "")
                if (token == hasReportedToken) {
                    Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
                    return@launch
                }

                val cfg = AdSdkManager.loadSdkConfig()
                val appId = cfg?.sdk_app_id

                // 2. appId为空报错
                if (appId.isNullOrBlank()) {
                    Logger2.error(Logger2.TAG, StringDecoder.decode("", ""))
                    return@launch
                }

                val adid = MmkvStore.getString(StringDecoder.decode("", ""), "")

                // adid 为空则跳过
                if (adid.isNullOrBlank()) {
                    Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
                    return@launch
                }

                val postMap = mutableMapOf<String, String>().apply {
                    put(StringDecoder.decode("", ""), appId)
                    put(StringDecoder.decode("", ""), adid)
                    put(StringDecoder.decode("", ""), token)
                }

                val res =
                    withContext(Dispatchers.IO) {
                        FormPostRequest(
                            postMap,
                            StringDecoder.decode("", ""),
                            FcmTokenResponse::class.java
                        ).execute()
                    }
                when (res) {
                    is ApiResult.Success -> {
                        // A Success result only means a response was parsed; its code must also be
                        // 200 before the token counts as reported.
                        if (res.data.code == 200) {
                            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
                            MmkvStore.putString(StringDecoder.decode("", ""), token)
                        }else{
                            Logger2.debug(Logger2.TAG, StringDecoder.decode("", "") + res.data.code)
                        }
                    }

                    is ApiResult.Failure -> {
                        Logger2.error(Logger2.TAG, StringDecoder.decode("", "") + res.exception.message)
                    }

                }

            } catch (e: Exception) {
                Logger2.error(Logger2.TAG, StringDecoder.decode("", "") + e.message)
            } finally {
                syncing.set(false)
            }
        }
    }

}
