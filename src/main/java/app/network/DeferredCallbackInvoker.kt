package app.network

fun invokeDeferredCallback(code: Int, message: String, callback: (Boolean, Int, String, Boolean) -> Unit, delayMillis: Int) {
        callback.invoke(false, delayMillis, message, false)
    }
