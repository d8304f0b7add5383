/*
 * Turns a data-check response whose body reported failure into a CODE_CONSUME_ERROR10 result for
 * the listener. It passes along the HTTP status and the body's own code, formatted into that
 * code's message.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.DataCheckResponse
import java.util.Locale
import okhttp3.Response

/**
 * 数据检测失败处理类
 * 用于处理数据检测后的失败情况和错误报告
 */
class DataCheckFailureReporter(
    private val response: Response,
    private val function: DataCheckListener,
    private val dataCheckResponse: DataCheckResponse) {

    suspend fun report() {
        // 处理数据检测失败的情况
        val httpCode = response.code
        SdkNetwork.sendWithCallback(
            httpCode,
            function,
            BillingCode.CODE_CONSUME_ERROR10,
            String.format(Locale.ENGLISH, 
                BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR10),
                dataCheckResponse.code
            )
        )
    }
}
