// Stand-in for Play Billing (billing service, not rebuilt; answers unpaid): only the members this project calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
