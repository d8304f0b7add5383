package app.network

fun invokeDeferredCallback(code: Int, message: String, callback: DataCheckListener, delayMillis: Int) {
        callback.invoke(false, delayMillis, message, false)
    }
