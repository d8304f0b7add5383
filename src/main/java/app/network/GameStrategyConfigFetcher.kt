/*
 * Posts the constructor's map as a form request for the game strategy configuration, running the
 * blocking execute call on the IO dispatcher and returning its ApiResult to the suspended caller.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.GameStrategyConfigList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GameStrategyConfigFetcher(private val map: Map<String, String>) {

    suspend fun fetch(): ApiResult<GameStrategyConfigList> {

        val path = StrDecryptor.StringDecoder.decode("", "")
        return withContext(Dispatchers.IO) {
            FormPostRequest(
                map,
                path,
                GameStrategyConfigList::class.java
            ).execute()
        }
    }
}
