/*
 * Handles billing failures. Every error is logged, but only errors whose type is not BILLING_ERROR
 * go on to reach analytics, a toast, the SDK listener and the loading dismissal. The purchase id
 * comes from PurchaseTracker.sessionId, which PurchaseSuccessTask.execute sets before it submits a
 * purchase. PurchaseSuccessTask.onConsumeError sends its CONSUME_ERROR responses into this path.
 */
package billing

import android.text.TextUtils
import android.widget.Toast
import app.ads.AdSdkManager
import app.ads.ConsentArgChecks
import app.util.AnalyticsReporter
import app.util.Logger2
import com.evlaLin.mediation.sdk.bean.BillingCode
import com.evlaLin.mediation.sdk.enums.ErrorType
import com.evlaLin.mediation.sdk.models.BillingResponse
import org.json.JSONException
import org.json.JSONObject
import StrDecryptor.StringDecoder
object PurchaseErrorHandler : BillingCallback {

    override fun handleBillingError(manager: BillingBuilder, error: BillingResponse) {
        Logger2.debug(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "") + error.errorType +
                StringDecoder.decode("", "") + error.responseCode +
                StringDecoder.decode("", "") +
                error.debugMessage
        )
        // A BILLING_ERROR stops after the log line, with no event, toast, listener call or loading
        // dismissal.
        if (ErrorType.BILLING_ERROR != error.errorType) {
            val recordId = PurchaseTracker.sessionId
            // Analytics runs only when a session id exists. The toast and listener call below
            // still run without one.
            if (recordId != null) {
                val errorType = error.errorType.toString()
                val responseCode = error.responseCode
                val debugMessage2 = error.debugMessage
                ConsentArgChecks.checkArgs(
                    recordId,
                    StringDecoder.decode("", ""), "", "", errorType
                )
                val jSONObject = JSONObject()
                try {
                    jSONObject.put(StringDecoder.decode("", ""), recordId)
                    jSONObject.put(StringDecoder.decode("", ""), errorType)
                    jSONObject.put(StringDecoder.decode("", ""), responseCode)
                    jSONObject.put(StringDecoder.decode("", ""), debugMessage2)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val analytics = AnalyticsReporter.getSdk()
                // Without an analytics SDK the event is dropped silently.
                if (analytics != null) {
                    analytics.track(StringDecoder.decode("", ""), jSONObject)
                }
            }
            // Responses with CODE_CONSUME_ERROR9 get no toast. Otherwise a non-empty debug message
            // is shown, an empty one falls back to the error type's text, and blank text shows
            // nothing.
            if (error.responseCode != BillingCode.CODE_CONSUME_ERROR9) {
                if (TextUtils.isEmpty(error.debugMessage)) {
                    val errorType = error.errorType.toString()
                    if (!errorType.isBlank()) {
                        Toast.makeText(AdSdkManager.application, errorType, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val debugMessage3 = error.debugMessage
                    if (!debugMessage3.isBlank()) {
                        Toast.makeText(AdSdkManager.application, debugMessage3, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            val listener = AdSdkManager.sdkListener
            if (listener != null) {
                // A missing session id reaches the listener as an empty string.
                val id = PurchaseTracker.sessionId ?: ""
                val responseCode2 = error.responseCode
                val errorType2 = error.errorType.toString()
                val debugMessage4 = error.debugMessage
                listener.onPurchaseFail(id, responseCode2, errorType2, debugMessage4)
            }
            AdSdkManager.scheduleDismissLoading()
        }
    }
}
