/*
 * Logs each request's method and URL before it goes down the chain, then the response code and
 * message, and returns the response unchanged.
 */
package app.network

import app.util.Logger2 as AppLogger
import StrDecryptor.StringDecoder
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class LoggingInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val logMsg = StringDecoder.decode("", "") + request.method + " " + request.url
        AppLogger.debug(AppLogger.TAG, logMsg)
        // If proceed throws IOException, the response line is never logged.
        val response = chain.proceed(request)
        val responseMsg = StringDecoder.decode("", "") + response.code + " " + response.message
        AppLogger.debug(AppLogger.TAG, responseMsg)
        return response
    }
}
