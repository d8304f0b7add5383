package app.network

import android.os.Looper
import android.util.Log
import app.ads.AdSdkManager
import com.evlaLin.mediation.sdk.EvlaLinSdkListener
import java.lang.reflect.Proxy
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import support.Sdk

/** The network tests' support: a recording SDK listener, a fresh store, the main looper drained, a loopback server. */
object NetworkRig {
    private val calls = mutableListOf<Pair<String, List<Any?>>>()

    /** The state the SDK's start leaves (config, store, analytics), with an empty store and the SDK's log on. */
    fun fresh() {
        Sdk.attach()
        AdSdkManager.verboseLogging = true
        Sdk.analytics()
        synchronized(calls) { calls.clear() }
        AdSdkManager.sdkListener = Proxy.newProxyInstance(
            EvlaLinSdkListener::class.java.classLoader, arrayOf(EvlaLinSdkListener::class.java)
        ) { proxy, m, a ->
            when (m.name) {
                "equals" -> proxy === a[0]
                "hashCode" -> 0
                "toString" -> "NetworkRig"
                else -> synchronized(calls) { calls += m.name to (a?.toList() ?: emptyList()) }.let { null }
            }
        } as EvlaLinSdkListener
    }

    /** The arguments of each call the listener got under [name]. */
    fun calls(name: String) = synchronized(calls) { calls.filter { it.first == name }.map { it.second } }

    /** Runs the main looper (in steps of simulated time) until [done] or a real-time limit. */
    fun drain(stepMs: Long = 100, limitMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + limitMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(5)
        }
    }

    /** How many errors the SDK logged (tag "", hidden) that contain [text]. */
    fun errors(text: String) = ShadowLog.getLogsForTag("").count { it.type == Log.ERROR && it.msg.contains(text) }

    /** A loopback server that answers [bodies] in turn, and a request to it: where a hidden URL would have led. */
    fun serve(vararg bodies: String): Pair<MockWebServer, Request> {
        val server = MockWebServer()
        bodies.forEach { server.enqueue(MockResponse().setBody(it)) }
        server.start(java.net.InetAddress.getLoopbackAddress(), 0)
        return server to Request.Builder().url(server.url("/")).post("x".toRequestBody()).build()
    }

    val client = OkHttpClient()
}
