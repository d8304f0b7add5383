/*
 * Invokes the data-check callback as failed, with errorCode, the message and isIap false.
 */
package app.network

fun notifyDataCheckFailure(code: Int, message: String, callback: DataCheckListener, errorCode: Int) {
        callback.invoke(false, errorCode, message, false)
    }
