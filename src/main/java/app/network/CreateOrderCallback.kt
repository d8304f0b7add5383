/*
 * Handles the reply to a create-order request sent through SdkNetwork.httpClient. A failed call is
 * resent once with this same callback; if it fails again, it is reported as an IO error on the
 * main thread. A non-successful HTTP status goes to responseFailureDispatch. Otherwise the body is
 * parsed with Gson: code 200 saves w_order_id to MmkvStore and notifies SdkNetwork.callback, and
 * any other code goes to CreateOrderFailureReporter.
 */
package app.network

import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.CreateOrderResponse
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import StrDecryptor.StringDecoder
import app.util.Logger2
import app.util.MmkvStore
/**
 * 创建订单回调类
 * 负责处理创建订单请求的响应
 * 
 * @param request 请求对象
 * @param orderId 订单ID
 */
class CreateOrderCallback(
    private val request: Request,
    private val orderId: String
) : Callback {
    
    private var retryCount = 0
    private val maxRetry = 1

    override fun onFailure(call: Call, e: IOException) {
        // retryCount persists across attempts because this same instance is re-enqueued: with
        // maxRetry 1, the first failure resends and the second reports.
        if (retryCount < maxRetry) {
            retryCount++
            SdkNetwork.httpClient.newCall(request).enqueue(this)
            Logger2.debug(Logger2.TAG, StringDecoder.decode("", ""))
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                reportOrderIoError(orderId, e)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            CoroutineScope(Dispatchers.Main).launch {
                responseFailureDispatch(orderId, response)
            }
            return
        }
        
        val respBody = response.body?.string()
        Logger2.debug(Logger2.TAG, "${StringDecoder.decode("", "")}$respBody")
        
        val res = Gson().fromJson(respBody, CreateOrderResponse::class.java)
        if (res.code == 200) {
            val wOrderId = res.data.w_order_id
            // The server order ID is saved under a key ending in orderId before the success
            // callback is posted.
            MmkvStore.putString(StringDecoder.decode("", "") + orderId, wOrderId)
            CoroutineScope(Dispatchers.Main).launch {
                SdkNetwork.callback?.invoke(true, wOrderId, 0, "")
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                CreateOrderFailureReporter(orderId, res).report()
            }
        }
    }
}
