package app.network

import StrDecryptor.StringDecoder as StringCipher
import java.io.IOException

suspend fun logIoError(exception: IOException) {
    val errorText = StringCipher.decode("", "") + exception.message
    SdkNetwork.fetchUnAckPurchases(-1, errorText)
}
