package app.network

import billing.PurchaseTracker
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.enums.SkuProductType
import com.evlaLin.mediation.sdk.models.PurchaseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * The order requests' answers. Every request URL is hidden (and SdkNetwork, which sends them, cannot
 * load), so each test begins behind the send: a loopback server gives the answer to the project's OkHttp callback.
 */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    @Before
    fun setUp() {
        NetworkRig.fresh()
        PurchaseTracker.sessionCache.clear()
    }

    private fun owned(token: String, product: String, quantity: Int) {
        PurchaseTracker.sessionCache[token] =
            PurchaseInfo(product, SkuProductType.CONSUMABLE, null, "o", token, "{}", "", quantity)
    }

    /** The server's un-acknowledged orders joined with the local ones; an acknowledgement accepted. */
    @Test
    fun unAckOrdersAndAcknowledgementReachListener() {
        owned("local", "coins", 1)
        owned("both", "gems", 2)
        val (server, request) = NetworkRig.serve(
            """{"code":200,"message":"","trace_id":"t","data":[{"purchase_token":"both","w_product_name":"gems",
               "quantity":2},{"purchase_token":"srv","w_product_name":"vip","quantity":1}]}""",
            """{"code":200,"message":"ok"}"""
        )
        NetworkRig.client.newCall(request).enqueue(UnAckOrderCallback(request))
        NetworkRig.drain { NetworkRig.calls("onUnAckPurchaseListFetched").isNotEmpty() }
        assertEquals(
            listOf(UnAckOrderBean("both", "gems", 2), UnAckOrderBean("srv", "vip", 1), UnAckOrderBean("local", "coins", 1)),
            NetworkRig.calls("onUnAckPurchaseListFetched").single()[0]
        )
        assertEquals(setOf("local"), PurchaseTracker.sessionCache.keys)

        NetworkRig.client.newCall(request).enqueue(AckCallback(request, "local"))
        NetworkRig.drain { NetworkRig.calls("onAckPurchaseCallBack").isNotEmpty() }
        assertEquals(listOf(listOf(true, "")), NetworkRig.calls("onAckPurchaseCallBack"))
        val reported = { ShadowLog.getLogsForTag("ThinkingAnalytics").any { it.msg.startsWith("track ") && it.msg.contains("{\"\":true}") } }
        NetworkRig.drain(limitMs = 2_000, done = reported)
        assertTrue(reported())
        server.shutdown()
    }

    /**
     * The data check's answer, and where each failure ends behind SdkNetwork: the data-check callback gets the
     * 1300xx code (not the HTTP status), a failed un-ack request still lists the local orders, a failed
     * acknowledgement reports false with its message.
     */
    @Test
    fun dataCheckAnswerAndFailureCodes() {
        val got = mutableListOf<List<Any>>()
        val listener: DataCheckListener = { ok, code, msg, iap -> got += listOf(ok, code, msg, iap) }
        val (server, request) = NetworkRig.serve(
            """{"code":200,"message":"","data":{"purchase_type":0}}""",
            """{"code":200,"message":"","data":{"purchase_type":1}}"""
        )
        NetworkRig.client.newCall(request).enqueue(DataCheckCallback(request, listener))
        NetworkRig.drain { got.size == 1 }
        NetworkRig.client.newCall(request).enqueue(DataCheckCallback(request, listener))
        NetworkRig.drain { got.size == 2 }
        notifyDataCheckFailure(404, "m", listener, 130004)
        assertEquals(listOf(listOf(true, -1, "", true), listOf(true, -1, "", false), listOf(false, 130004, "m", false)), got)
        server.shutdown()

        owned("local", "coins", 1)
        notifyCachedUnAckPurchases(500, "m")
        notifyAckFailure(-1, "m")
        assertEquals(listOf(UnAckOrderBean("local", "coins", 1)), NetworkRig.calls("onUnAckPurchaseListFetched").single()[0])
        assertEquals(listOf(listOf(false, "m")), NetworkRig.calls("onAckPurchaseCallBack"))
    }
}
