package app.network

import okhttp3.Response

class HttpErrorReporter(
    private val response: Response
) {
    suspend fun report() {
        val code = response.code
        val s = StrDecryptor.StringDecoder.decode("", "") + response.code
        SdkNetwork.fetchUnAckPurchases(code, s)
    }
}
