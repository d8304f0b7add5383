package app.network

import app.log.AppLogger
import app.util.StrDecryptor
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class LoggingInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val logMsg = StrDecryptor.decrypt("", "") + request.method + " " + request.url
        AppLogger.debug(AppLogger.TAG, logMsg)
        val response = chain.proceed(request)
        val responseMsg = StrDecryptor.decrypt("", "") + response.code + " " + response.message
        AppLogger.debug(AppLogger.TAG, responseMsg)
        return response
    }
}
