package app.ads

import android.app.Activity
import android.os.Looper
import app.ads2.MaxSdkAdapter
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import support.Sdk
import wonder.WonderActivity
import java.lang.ref.SoftReference
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

/**
 * The state that the program's start leaves (see wonder.StartTest), set up directly: config (licence check passed), a
 * fresh store (every hidden key is ""), a host activity, a listener, sdkStarted; ads loaded through MAX as
 * applyConsent's MAX branch would load them, had the mediation names not all decoded to "".
 */
object AdStage {
    /** What reached a recording listener: "method(scene,code)" or "method(scene,flag)". */
    val calls = mutableListOf<String>()

    fun start(bridge: Boolean): Activity {
        Sdk.attach()
        AdCache.pendingAds.clear(); AdController.configsByType.clear(); AdController.adapters.clear()
        AdController.activeBanners.clear(); AdController.lastBannerPlacement = ""; AdController.currentNative = null
        AdSdkManager.lastRewardShowTime = 0; AdSdkManager.lastInterstitialShowTime = 0; AdSdkManager.lastNativeShowTime = 0
        calls.clear(); app.network.AdSdkState.sceneConfigs.clear()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdSdkManager.currentActivityRef = SoftReference(activity)
        AdSdkManager.sdkListener = if (bridge) {
            Sdk.bridge(Robolectric.buildActivity(WonderActivity::class.java).get())
        } else {
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EvlaLinSdkListener::class.java)) { _, m, args ->
                calls += m.name + "(" + args.orEmpty().joinToString(",") { if (it is AdErrorCode) "${it.code}" else "$it" } + ")"
                null
            } as EvlaLinSdkListener
        }
        AdSdkManager.sdkStarted = true
        return activity
    }

    fun loadMax(activity: Activity, vararg types: AdType) {
        AdController.adapters["max"] = MaxSdkAdapter
        types.forEach { AdController.registerConfig(AdConfigBean("", it, "max", it.placementId + "-1", false)) }
        MaxSdkAdapter.loadAd(activity, "max-key")
        idleUntil { MaxSdkAdapter.isLaunched() }
        AdCache.loadConfigs()
        idle()
    }

    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    fun idleUntil(done: () -> Boolean) = Sdk.idleUntil(done)
}
