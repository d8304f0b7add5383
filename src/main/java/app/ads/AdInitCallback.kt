package app.ads

import android.app.Activity
import com.evlaLin.mediation.sdk.bean.WCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.network.AdStrategyManager
import app.util.Logger2

/**
 * 广告初始化回调
 */
class AdInitCallback(private val initializedRef: Ref.BooleanRef, val activity: Activity) : WCallback<Boolean> {
    override fun onCall(param: Boolean) {
        if (initializedRef.element) return
        initializedRef.element = true
        Logger2.debug(Logger2.TAG, StrDecryptor.StringDecoder.decode("", ""))

        val ctx = application
        val act = activity
        val strategies = AdStrategyManager.strategyMap
        val callback = StrategyCallback(act)
        AdStrategyManager.initCallback = callback
        if (AdStrategyManager.isReady) {
            callback.invoke(true)
        } else if (!AdStrategyManager.isLoading) {
            // 只启动一次加载
            AdStrategyManager.isLoading = true
            CoroutineScope(Dispatchers.Main).launch {
                AdStrategyManager.fetchStrategies()
            }
        }
    }
}
