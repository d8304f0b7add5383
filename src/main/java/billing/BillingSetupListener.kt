/*
 * Tracks the billing client's connection on the manager and reacts to setup results. A successful
 * setup marks the manager connected and asks it to query the in-app and subscription product
 * lists, skipping any list that is empty. Any other result, or a later disconnect, logs and calls
 * reconnect on the manager.
 */
package billing

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import StrDecryptor.StringDecoder
import java.util.ArrayList

internal class BillingSetupListener(
    private val manager: BillingBuilder,
    private val inAppProducts: ArrayList<String>,
    private val subscriptionProducts: ArrayList<String>,
) : BillingClientStateListener {

    override fun onBillingServiceDisconnected() {
        manager.connected = false
        manager.log(StringDecoder.decode("", ""))
        manager.reconnect()
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Cleared first so that only an OK response leaves the manager marked connected.
        manager.connected = false
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                manager.connected = true
                manager.log(StringDecoder.decode("", ""))
                if (inAppProducts.isNotEmpty()) {
                    manager.queryProducts(StringDecoder.decode("", ""), inAppProducts)
                }
                if (subscriptionProducts.isNotEmpty()) {
                    manager.queryProducts(StringDecoder.decode("", ""), subscriptionProducts)
                }
            }

            // Handled exactly like the else branch below: log, then reconnect.
            BillingResponseCode.BILLING_UNAVAILABLE -> {
                manager.log(StringDecoder.decode("", ""))
                manager.reconnect()
            }

            else -> {
                manager.log(StringDecoder.decode("", ""))
                manager.reconnect()
            }
        }
    }
}
