/*
 * Stand-in for the Play Billing client and the store behind it (a billing service, not rebuilt
 * here): only the members the project calls. It keeps a catalog (play-billing-catalog.json), the
 * purchases owned and their consumption. A purchase flow answers unpaid (USER_CANCELED) unless a
 * test calls standInPays(true). Answers reach the listeners on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final JSONArray CATALOG = readCatalog();
    /** The purchases owned, by purchase token, oldest first; a consumed one is removed. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean pays = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static void standInPays(boolean value) {
        pays = value;
    }

    public static void standInReset() {
        owned.clear();
        pays = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            JSONObject product = product(sku);
            if (product != null && params.getSkuType().equals(product.optString("type"))) {
                details.add(skuDetails(product));
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!ready) {
            post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<>()));
            return;
        }
        List<Purchase> purchases = new ArrayList<>(owned.values());
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    /** Starts the purchase screen; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String sku = params.getSkuDetails().getSku();
        for (Purchase purchase : owned.values()) {
            if (purchase.getSkus().contains(sku)) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        if (!pays) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        Purchase purchase = buy(activity.getPackageName(), sku, params.getObfuscatedAccountId());
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : owned.remove(token) == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        post(() -> listener.onConsumeResponse(result(code), token));
    }

    private static Purchase buy(String packageName, String sku, String accountId) {
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject().put("orderId", "GPA." + token.substring(0, 8)).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("obfuscatedAccountId", accountId).put("quantity", 1).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            Purchase purchase = new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
            owned.put(token, purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SkuDetails skuDetails(JSONObject product) {
        try {
            return new SkuDetails(product.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject product(String sku) {
        for (int i = 0; i < CATALOG.length(); i++) {
            if (CATALOG.optJSONObject(i).optString("productId").equals(sku)) {
                return CATALOG.optJSONObject(i);
            }
        }
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static JSONArray readCatalog() {
        try (InputStream in = BillingClient.class.getResourceAsStream("/play-billing-catalog.json")) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("no catalog", e);
        }
    }
}
