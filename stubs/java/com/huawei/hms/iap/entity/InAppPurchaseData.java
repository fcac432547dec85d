/* Stand-in for the HMS SDK (not served here): only the members the project calls. */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store's JSON gives it. */
public class InAppPurchaseData {
    public static class PurchaseState {
        public static final int INITIALIZED = Integer.MIN_VALUE;
        public static final int PURCHASED = 0;
        public static final int CANCELED = 1;
        public static final int REFUNDED = 2;
    }

    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.INITIALIZED);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
