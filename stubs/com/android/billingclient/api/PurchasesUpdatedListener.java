// Stand-in for Play Billing (billing service, not rebuilt; answers unpaid): only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    /** purchases is null when the flow did not end with a purchase. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
