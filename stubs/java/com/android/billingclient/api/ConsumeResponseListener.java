/* Stand-in for the Play Billing client (it works only through Google Play, not here): only the members the project calls. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
