/*
 * Handles the OkHttp response to a data check request and passes the outcome to a
 * DataCheckListener. An I/O failure re-enqueues the same request on this object until maxRetry is
 * reached, and after that the IOException is reported. A non-2xx reply goes to
 * ResponseErrorHandler. A 2xx body is parsed into a DataCheckResponse and routed by its code field
 * to one reporter per code. All listener work is launched on the main dispatcher.
 */
package app.network

import com.google.gson.Gson
import com.evlaLin.mediation.sdk.bean.DataCheckResponse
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
class DataCheckCallback(
    private val request: Request,
    private val callback: DataCheckListener
    ) : Callback {
    private var retryCount = 0
    /**
     * With maxRetry at 1, the request is sent at most twice before the error is reported.
     */
    private val maxRetry = 1
    override fun onFailure(call: Call, e: IOException) {
        if (retryCount < maxRetry) {
            retryCount++
            SdkNetwork.httpClient.newCall(request).enqueue(this)
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                reportDataCheckIoError(callback, e)
            }
        }
    }
    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            CoroutineScope(Dispatchers.Main).launch {
                ResponseErrorHandler(response, callback).handle()
            }
            return
        }
        // string() consumes the body, so the reporters below can't read it again from response.
        var respBody = response.body?.string()
        Logger2.debug(Logger2.TAG, "${StringDecoder.decode("", "")}$respBody")
        val res = Gson().fromJson(respBody, DataCheckResponse::class.java)
        // Only code 200 passes the parsed res on its own. Codes 0, 3001, 3002 and 3003 pass the
        // raw response instead.
        when (res.code) {
            0 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    reportDataCheckCode0(response, callback)
                }
            }
            3001 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    reportDataCheckCode3001(response, callback)
                }
            }
            3002 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    reportDataCheckCode3002(response, callback)
                }
            }
            3003 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    reportDataCheckCode3003(response, callback)
                }
            }
            200 -> {
                CoroutineScope(Dispatchers.Main).launch {
                    reportDataCheck(callback, res)
                }
            }
            else -> {
                CoroutineScope(Dispatchers.Main).launch {
                    // Any code not matched above lands here, for example 500, with both the
                    // response and the parsed result.
                    DataCheckFailureReporter(response, callback, res).report()
                }
            }
        }
    }
}
