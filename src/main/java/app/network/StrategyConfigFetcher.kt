/*
 * Posts the given form parameters through FormPostRequest and returns the outcome as an ApiResult
 * wrapping an AdStrategyConfigList, parsed with that class as the response type.
 */
package app.network

import StrDecryptor.StringDecoder
import com.evlaLin.mediation.sdk.bean.AdStrategyConfigList
import com.evlaLin.mediation.sdk.bean.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 策略配置获取器
 * 使用 FormPostRequest 获取策略配置列表。
 */
class StrategyConfigFetcher(private val params: Map<String, String>) {
    /**
     * Running execute() inside withContext(Dispatchers.IO) keeps the blocking request off the
     * caller's thread.
     */
    suspend fun fetch(): ApiResult<AdStrategyConfigList> = withContext(Dispatchers.IO) {
        FormPostRequest<AdStrategyConfigList>(
            url = StringDecoder.decode("", ""),
            formParams = params,
            responseType = AdStrategyConfigList::class.java
        ).execute()
    }
}
