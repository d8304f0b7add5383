/*
 * Sends the login body as a form POST on the IO dispatcher and returns the result parsed as
 * UserLoginApiResponse.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.UserLoginApiResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchUserLogin(body: Map<String, String>): ApiResult<UserLoginApiResponse> =
        withContext(Dispatchers.IO) {
            FormPostRequest(body, StrDecryptor.StringDecoder.decode("", ""), UserLoginApiResponse::class.java).execute()
        }
