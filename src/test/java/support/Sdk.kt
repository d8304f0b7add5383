package support

import android.app.Application
import android.app.SystemServiceRegistry
import android.os.Looper
import app.ads.AdSdkManager
import app.util.AnalyticsReporter
import app.util.MmkvStore
import cn.thinkingdata.analytics.TDAnalytics
import cn.thinkingdata.analytics.TDConfig
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.SDKConfig
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import wonder.WonderActivity
import java.util.UUID

/**
 * What the tests share. Each test begins behind the hidden-string stops and the licence check: it sets up the
 * state that the hidden step, or the passed check, would have left, and runs the job from there.
 */
object Sdk {
    /** The SDK's config, as the licence check leaves it when the config asset (hidden name) passes. */
    fun config(): SDKConfig =
        Gson().fromJson(Sdk::class.java.getResource("/sdk_config.json")!!.readText(), SDKConfig::class.java)

    /**
     * The state that `AdSdkManager.init` leaves up to and through its config step, with a store of its own (every
     * key that is only a hidden string is the one key "", so each test starts from an empty store).
     */
    fun attach(app: Application = RuntimeEnvironment.getApplication()) {
        AdSdkManager.application = app
        MMKV.initialize(app)
        MmkvStore.mmkv = MMKV.mmkvWithID(UUID.randomUUID().toString(), MMKV.MULTI_PROCESS_MODE, "")
        AdSdkManager.sdkConfig = config()
    }

    /**
     * The ThinkingData instance that the start's analytics step leaves, so that a job's first event does not start
     * analytics and Adjust again (whose attribution would land under the one hidden key that the daily record uses).
     */
    fun analytics() {
        val ta = TDConfig.getInstance(AdSdkManager.application, "ta", "unused")
        TDAnalytics.init(ta)
        AnalyticsReporter.sdk = TDAnalytics.sInstances[ta.name]
    }

    /** The listener that `WonderActivity.InitSdk` registers (the bridge to Unity), for [activity]. */
    fun bridge(activity: WonderActivity): EvlaLinSdkListener =
        Class.forName("wonder.WonderActivity\$1").getDeclaredConstructor(WonderActivity::class.java)
            .apply { isAccessible = true }.newInstance(activity) as EvlaLinSdkListener

    /** Runs the main looper until [done] (callbacks that the stand-ins post from background threads), 10 s at most. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Serves the system service [name] under the hidden name, "", by which the code looks it up. */
    fun serveHidden(name: String) {
        fetchers()[""] = fetchers()[name]
    }

    /** Undoes [serveHidden]: the hidden name finds no service again. */
    fun unserveHidden() {
        fetchers().remove("")
    }

    @Suppress("UNCHECKED_CAST")
    private fun fetchers(): MutableMap<String, Any?> =
        SystemServiceRegistry::class.java.getDeclaredField("SYSTEM_SERVICE_FETCHERS")
            .apply { isAccessible = true }.get(null) as MutableMap<String, Any?>

    /** The messages that reached the Unity player stand-in, as "object.method(payload)". */
    fun unityMessages(): List<String> =
        ShadowLog.getLogsForTag("UnityPlayer").map { it.msg.removePrefix("UnitySendMessage ") }
}
