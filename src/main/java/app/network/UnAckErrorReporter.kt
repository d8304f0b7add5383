/*
 * Passes a non-200 unacknowledged-order reply to SdkNetwork.reportUnAckFailure, pairing the HTTP
 * status code with a decoded prefix plus the server's message.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.UnAckOrderResponse
import okhttp3.Response

class UnAckErrorReporter(
    private val response: Response,
    private val unAckResponse: UnAckOrderResponse
) {
    suspend fun report() {
        val code = response.code
        val s = StrDecryptor.StringDecoder.decode("", "") + unAckResponse.message
        SdkNetwork.reportUnAckFailure(code, s)
    }
}
