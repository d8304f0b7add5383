/*
 * Reports a failed un-ack HTTP response to SdkNetwork with its status code and a message that ends
 * with that code.
 */
package app.network

import okhttp3.Response

class UnAckHttpErrorReporter(
    private val response: Response
) {
    suspend fun report() {
        val code = response.code
        val s = StrDecryptor.StringDecoder.decode("", "") + response.code
        SdkNetwork.reportUnAckFailure(code, s)
    }
}
