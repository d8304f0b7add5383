/*
 * Reports a successful data check with code -1. isIap is true only when the response data exists
 * and its purchase_type is 0.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.DataCheckResponse

fun reportDataCheck(callback: DataCheckListener, dataCheckResponse: DataCheckResponse) {
    val isIap=dataCheckResponse.data?.purchase_type == 0

    callback(true,
        -1,
        StrDecryptor.StringDecoder.decode("",""),
        isIap)
}
