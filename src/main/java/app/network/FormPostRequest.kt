/*
 * Sends formParams as a signed form POST and turns the reply into an ApiResult. A successful body
 * is parsed with the shared Moshi adapter for responseType. Network reachability is reported
 * through NetworkMonitor.networkLiveData.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.ApiResult
import StrDecryptor.StringDecoder
import okhttp3.FormBody
import okhttp3.Request
import java.io.IOException

class FormPostRequest<T>(private val formParams: Map<String, String>, private val url: String, private val responseType: Class<T>) {
    fun execute(): ApiResult<T> {
        try {
            // Signing gets a mutable copy, so formParams itself is left as given; the map it
            // returns, not formParams, fills the form body.
            val params = RequestSigner.signParams(formParams.toMutableMap())
            val bodyBuilder = FormBody.Builder()
            for ((key, value) in params) {
                bodyBuilder.add(key, value)
            }

            val request = Request.Builder()
                .url(StringDecoder.decode("", "") + url)
                .post(bodyBuilder.build())
                .build()

            val response = HttpClientHolder.httpClient.newCall(request).execute()

            // Only a 2xx status with a body counts as success; true is posted before parsing, so a
            // parse failure still reports the network as up.
            if (response.isSuccessful && response.body != null) {
                NetworkMonitor.networkLiveData.postValue(true)
                val jsonString = response.body!!.string()
                val adapter = HttpClientHolder.moshi.adapter(responseType)

                return try {
                    // A JSON null body makes the adapter return null, which becomes a Failure
                    // instead of a Success.
                    val repose = adapter.fromJson(jsonString)
                    if (repose != null) {
                        ApiResult.Success(repose)
                    } else {
                        ApiResult.Failure(
                            IOException(StringDecoder.decode("", ""))
                        )
                    }
                } catch (e: Exception) {
                    ApiResult.Failure(e)
                }
            } else {
                // The body is never read on this path, so the response is closed here.
                response.close()
                return ApiResult.Failure(
                    IOException(StringDecoder.decode("", "") + response)
                )
            }
        } catch (e: Exception) {
            // networkLiveData is set false only when the message equals this decoded string; any
            // other error returns a Failure and leaves it unchanged.
            if (StringDecoder.decode("", "") == e.message) {
                NetworkMonitor.networkLiveData.postValue(false)
            }
            return ApiResult.Failure(e)
        }
    }
}
