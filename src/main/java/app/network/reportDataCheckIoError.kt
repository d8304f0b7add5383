/*
 * Fills the CONSUME_ERROR2 message template with the exception's message, using the English
 * locale, and sends it with status -1 through sendWithCallback.
 */
package app.network

import com.evlaLin.mediation.sdk.bean.BillingCode
import java.io.IOException
import java.util.Locale

suspend fun reportDataCheckIoError(callback: DataCheckListener, e: IOException){
    val msg = String.format(Locale.ENGLISH,BillingCode.getMessageByCode(BillingCode.CODE_CONSUME_ERROR2),e.message)
    SdkNetwork.sendWithCallback(-1,callback,
        BillingCode.CODE_CONSUME_ERROR2,
        msg
    )
}
