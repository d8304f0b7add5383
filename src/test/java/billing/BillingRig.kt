package billing

import android.os.Looper
import app.ads.AdSdkManager
import com.android.billingclient.api.PlayAccount
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import support.Sdk
import wonder.WonderActivity
import java.lang.reflect.Proxy

/** The state that the program's start leaves behind its hidden-string stops and the passed licence check. */
object BillingRig {
    /** Listener calls recorded by [recorder], as "method" to its arguments. */
    val calls = mutableListOf<Pair<String, List<Any?>>>()

    /**
     * Config set (licence check passed), a fresh store, the Adjust-timeout state that opens `applyConsent`, an
     * attached WonderActivity as the static `mActivity` that InitSdk saves, and [listener] (default: the bridge's own
     * Unity listener, which InitSdk would register but for the isMainProcess stop).
     */
    fun attach(listener: ((WonderActivity) -> EvlaLinSdkListener)? = null): WonderActivity {
        PlayAccount.reset()
        Sdk.attach()
        PurchaseTracker.run {
            initialized = false; billingManager = null; sessionId = null
            productInfos.clear(); purchaseList.clear(); subscriptionList.clear(); sessionCache.clear()
        }
        AdSdkManager.sdkSignList = null
        AdSdkManager.lastTrackTime = 0
        AdSdkManager.timerRunning = true
        calls.clear()
        stops.clear()
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> stops += e }
        val activity = Robolectric.buildActivity(WonderActivity::class.java).get()
        WonderActivity::class.java.getDeclaredField("mActivity").apply { isAccessible = true }.set(null, activity)
        AdSdkManager.sdkListener = listener?.invoke(activity) ?: bridge(activity)
        return activity
    }

    fun bridge(activity: WonderActivity) = Sdk.bridge(activity)

    fun recorder(@Suppress("UNUSED_PARAMETER") a: WonderActivity) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(EvlaLinSdkListener::class.java)) { _, m, args ->
            calls += m.name to (args?.toList() ?: emptyList()); null
        } as EvlaLinSdkListener

    /** Consent given: applyConsent starts billing (the stand-in connects, products and owned purchases are queried). */
    fun startBilling(): BillingBuilder {
        AdSdkManager.applyConsent(true)
        idle()
        return PurchaseTracker.billingManager!!
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Exceptions that reached the main thread uncaught (a coroutine's stop at a hidden string). */
    private val stops = mutableListOf<Throwable>()

    /** Waits for the job's background step to stop in [frame] (e.g. at SdkNetwork, which cannot load). */
    fun awaitStop(frame: String) {
        repeat(250) {
            idle()
            if (stops.removeAll { frame in it.stackTraceToString() }) return
            Thread.sleep(20)
        }
        throw AssertionError("no stop in $frame: $stops")
    }
}

/** The server verifier's answer to [purchase] (its callback, which the SdkNetwork stop never lets run). */
fun BillingBuilder.verified(purchase: PurchaseInfo, order: String, ok: Boolean, code: Int = 0, msg: String = "") {
    PurchaseSuccessTask::class.java.declaredMethods.first { it.name == "onPurchaseProcessed" }
        .apply { isAccessible = true }
        .invoke(PurchaseSuccessTask, purchase, order, purchase.productInfo, this, true, ok, code, msg, false)
    BillingRig.idle()
}
