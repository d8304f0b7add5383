package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import okhttp3.Response
import java.util.Locale

/**
 * HTTP 错误响应处理器
 *
 * 将响应码回调给调用端。
 */
class ResponseErrorHandler(
    private val response: Response,
    private val callback: DataCheckListener
) {
    suspend fun handle() {
        SdkNetwork.sendWithCallback(
            response.code,
            callback,
            130004,
            String.format(Locale.ENGLISH, BillingCode.getMessageByCode(130004), response.code)
        )
    }
}
