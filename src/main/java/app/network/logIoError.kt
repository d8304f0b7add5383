package app.network

import app.crypto.StringCipher
import java.io.IOException

suspend fun logIoError(exception: IOException) {
    val errorText = StringCipher.decode("", "") + exception.message
    SdkNetwork.fetchUnAckPurchases(-1, errorText)
}
