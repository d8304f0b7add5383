package app.network

import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchUserLogin(body: Map<String, Any?>): ApiResult<UserLoginApiResponse> =
        withContext(Dispatchers.IO) {
            postRequest(HttpClientHolder.moshi, body, StrDecryptor.StringDecoder.decode("", ""), UserLoginApiResponse::class.java)
        }
