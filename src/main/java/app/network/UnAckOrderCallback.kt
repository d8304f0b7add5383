/*
 * Handles the OkHttp reply to the unacknowledged-order query. A network failure is retried once
 * with the same request and then reported. An HTTP error goes to UnAckHttpErrorReporter. A
 * successful body is parsed with Gson, and on code 200 the server's orders are merged with orders
 * still held in PurchaseTracker.sessionCache and handed to UnAckPurchaseNotifier. Reports and
 * notifications run in coroutines on the main dispatcher.
 */
package app.network

import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.UnAckOrderBean
import com.evlaLin.mediation.sdk.bean.UnAckOrderResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import app.util.Logger2
import billing.PurchaseTracker
import app.ads.StringAppendAndBuild

class UnAckOrderCallback(private val request: Request) : Callback {

    /**
     * The same instance is re-enqueued, so this count carries across attempts: from 0, the first
     * failure retries and the second is reported, which allows at most two calls in total.
     */
    private var retryCount = 0

    override fun onFailure(call: Call, e: IOException) {
        if (retryCount < 1) {
            retryCount++
            val call = SdkNetwork.httpClient.newCall(request)
            call.enqueue(this)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                reportUnAckIoError(e)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            CoroutineScope(Dispatchers.Main).launch {
                UnAckHttpErrorReporter(response).report()
            }
            return
        }
        // The body can be read only once, so it is kept here for both logging and parsing.
        val body = response.body?.string()
        val responseMsg = StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), body)
        Logger2.debug(Logger2.TAG, responseMsg)

        val gson = Gson()
        val unAckResponse = gson.fromJson(
            body,
            UnAckOrderResponse::class.java
        )

        if (unAckResponse.code == 200) {
            val dataList = unAckResponse.data ?: emptyList()
            // Each token the server returned is dropped from the session cache first, so it is not
            // listed a second time when the local entries are appended below.
            for (data in dataList) {
                PurchaseTracker.sessionCache.remove(data.purchase_token)
            }

            val unAckPurchases: List<UnAckOrderBean> = dataList.map { item ->
                UnAckOrderBean(
                    item.purchase_token,
                    item.w_product_name,
                    item.quantity
                )
            }

            // 本地缓存产生的订单
            val localUnAckPurchases =
                PurchaseTracker.sessionCache.values.toList().map { it ->
                    Logger2.debug(
                        Logger2.TAG,
                        StrDecryptor.StringDecoder.decode("", "") + it.product
                    )
                    UnAckOrderBean(
                        it.purchaseToken,
                        it.product,
                        it.quantity
                    )
                }
            // The server's orders come first, followed by the locally cached ones that remain.
            val totalPurchases = unAckPurchases + localUnAckPurchases

            CoroutineScope(Dispatchers.Main).launch {
                UnAckPurchaseNotifier(totalPurchases.toMutableList()).notify()
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                UnAckErrorReporter(response, unAckResponse).report()
            }
        }
    }
}
