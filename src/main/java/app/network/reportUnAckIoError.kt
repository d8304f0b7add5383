/*
 * Reports an un-ack IO failure with status -1 and a message ending in the exception's message.
 */
package app.network

import StrDecryptor.StringDecoder as StringCipher
import java.io.IOException

suspend fun reportUnAckIoError(exception: IOException) {
    val errorText = StringCipher.decode("", "") + exception.message
    SdkNetwork.reportUnAckFailure(-1, errorText)
}
