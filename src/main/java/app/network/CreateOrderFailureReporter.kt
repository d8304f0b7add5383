/*
 * Reports a create-order response the server rejected: it logs the order id under
 * CODE_PLATFORM_ERROR7, with that code's message template filled in with the response's own code.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.bean.CreateOrderResponse
import java.util.Locale

/**
 * 创建订单失败处理类
 * 用于处理创建订单后的失败情况和错误报告
 */
class CreateOrderFailureReporter(
    private val orderId: String,
    private val response: CreateOrderResponse) {

    suspend fun report() {
        // 处理业务错误
        SdkNetwork.logRequest(
            orderId,
            BillingCode.CODE_PLATFORM_ERROR7,
            String.format(Locale.ENGLISH, 
                BillingCode.getMessageByCode(BillingCode.CODE_PLATFORM_ERROR7),
                response.code
            )
        )
    }
}
