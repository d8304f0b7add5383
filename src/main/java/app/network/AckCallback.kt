/*
 * Handles the OkHttp response to a purchase acknowledgement request for one order. An I/O failure
 * re-sends the same request once, reusing this callback object, and a second failure is reported
 * as an ack error. A 2xx reply is parsed as an AckResponse, where JSON code 200 counts as success
 * and any other code is reported as another ack error. Listener and tracking calls are launched on
 * the main dispatcher because OkHttp calls enqueue callbacks on a background thread.
 */
package app.network

import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.AckResponse
import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import app.util.AnalyticsReporter
import app.util.Logger2
import app.ads.AdSdkManager
import app.ads.StringAppendAndBuild

class AckCallback(
    private val request: Request,
    private val orderId: String
) : Callback {
    /**
     * The count carries over between tries because the retry enqueues this same object: at 0 it
     * retries, and at 1 it reports.
     */
    private var retryCount = 0

    override fun onFailure(call: Call, e: IOException) {
        // 简单重试一次
        if (retryCount < 1) {
            retryCount++
            SdkNetwork.httpClient.newCall(request).enqueue(this)
        } else {
            // Status -1 is reported because a failed call has no HTTP response.
            CoroutineScope(Dispatchers.Main).launch {
                val msg = BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR3)
                SdkNetwork.trackPurchase(-1, msg, BillingCode.CODE_PROPS_ACK_ERROR3, orderId)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Non-2xx replies skip body parsing and go straight to ResponseErrorReporter.
        if (!response.isSuccessful) {
            CoroutineScope(Dispatchers.Main).launch {
                ResponseErrorReporter(response, orderId).report()
            }
            return
        }
        val body = response.body?.string()
        val formatted = StringAppendAndBuild.appendDecodedAndBuild("", "", StringBuilder(), body)
        Logger2.debug(Logger2.TAG, formatted)
        val ackResponse = Gson().fromJson(body, AckResponse::class.java)
        // The JSON code decides success, not the HTTP status: HTTP 200 with a body code of 500
        // takes the error branch and reports status 200.
        if (ackResponse.code == 200) {
            CoroutineScope(Dispatchers.Main).launch { AdSdkManager.sdkListener?.onAckPurchaseCallBack(true, "") }
            // This analytics call runs on the OkHttp thread, not in the launched coroutine.
            AnalyticsReporter.trackResultEvent(0, orderId,"", true)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                val msg = BillingCode.getMessageByCode(BillingCode.CODE_PROPS_ACK_ERROR7)
                SdkNetwork.trackPurchase(response.code, msg, BillingCode.CODE_PROPS_ACK_ERROR7, orderId)
            }
        }
    }
}
