/*
 * Forwards a stored scene, code and message to SdkNetwork's callback as a failure.
 */
package app.network

/**
 * 直接回调内部类
 */
internal class CallbackNotifier(
    private val scene: String,
    private val code: Int,
    private val message: String
) {
    fun send() {
        SdkNetwork.callback?.invoke(false, scene, code, message)
    }
}
