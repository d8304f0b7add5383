package ad.report

import android.app.Activity
import android.os.Looper
import app.ads.AdController
import app.ads.AdSdkManager
import app.ads.AdType
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.bean.AdConfigBean
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import support.Sdk
import wonder.WonderActivity
import java.lang.ref.SoftReference
import java.util.concurrent.TimeUnit

/**
 * The state that the SDK's start leaves behind its hidden-string stops (licence check passed, consent given,
 * listener registered): a host activity, the Unity bridge's listener, a fresh store. Ad adapters are then
 * started by each test as applyConsent would start them, had the mediation names not all decoded to "".
 */
object AdHost {
    fun start(withActivity: Boolean = true): Activity {
        Sdk.attach()
        Sdk.analytics()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdSdkManager.currentActivityRef = SoftReference(if (withActivity) activity else null)
        AdSdkManager.sdkListener = Sdk.bridge(Robolectric.buildActivity(WonderActivity::class.java).get())
        AdSdkManager.sdkStarted = true
        return activity
    }

    /** What applyConsent does for one business, behind the stop: adapter cached under its name, ad ids registered. */
    fun register(business: String, adapter: AdRevenueTracker, vararg ids: Pair<AdType, String>) {
        AdController.adapters[business] = adapter
        ids.forEach { AdController.registerConfig(AdConfigBean("", it.first, business, it.second, false)) }
    }

    fun slot(type: AdType): AdSlot = app.ads.AdCache.pendingAds[type.placementId]!!.single()

    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    fun idleUntil(done: () -> Boolean) = Sdk.idleUntil(done)

    fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }
}
