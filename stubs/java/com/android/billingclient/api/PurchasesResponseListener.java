/* Stand-in for the Play Billing client (it works only through Google Play, not here): only the members the project calls. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
