/*
 * Stand-in for the HMS IAP client and the store behind it (a billing service, not rebuilt here):
 * only the members the project calls. It keeps a catalog (hms-iap-catalog.json), the purchases
 * owned and their consumption. The payment screen answers unpaid unless a test calls
 * standInPays(true); the user is signed in unless a test calls standInSignedIn(false).
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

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

public class IapClient {
    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
    }

    /** Owned purchases a page holds. */
    static final int PAGE_SIZE = 2;

    /**
     * The catalog is read once, when the class loads, so if hms-iap-catalog.json is missing, the
     * first use of IapClient fails with ExceptionInInitializerError; the real client asks the
     * store's server for products instead.
     */
    private static final JSONArray CATALOG = readCatalog();
    /** The store's orders by purchase token, oldest first; a consumed one is removed. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static boolean signedIn = true;
    private static boolean pays = false;

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    public static void standInSignedIn(boolean value) {
        signedIn = value;
    }

    public static void standInPays(boolean value) {
        pays = value;
    }

    /** An order in the given purchase state, as the store's server would record it. */
    public static String standInGrant(String productId, int purchaseState) {
        return order(productId, "", purchaseState);
    }

    public static void standInReset() {
        owned.clear();
        signedIn = true;
        pays = false;
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        if (!signedIn) {
            return failed(OrderStatusCode.ORDER_HWID_NOT_LOGIN, "not signed in", screen("login"));
        }
        return new Task<>(new IsEnvReadyResult(), null);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        for (String id : req.getProductIds()) {
            JSONObject p = product(id);
            if (p != null) {
                list.add(new ProductInfo(id, req.getPriceType(), p.optString("price"), p.optString("name"), p.optString("desc")));
            }
        }
        return new Task<>(new ProductInfoResult(list), null);
    }

    /**
     * This ignores req.getPriceType() and lists every order kept, in any purchase state, including
     * those made by standInGrant; the SDK answers only for the requested price type.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        for (JSONObject order : owned.values()) {
            data.add(order.toString());
        }
        int from = req.getContinuationToken() == null ? 0 : Integer.parseInt(req.getContinuationToken());
        int to = Math.min(from + PAGE_SIZE, data.size());
        List<String> page = new ArrayList<>(data.subList(from, to));
        List<String> signatures = new ArrayList<>();
        for (String purchase : page) {
            signatures.add(sign(purchase));
        }
        return new Task<>(new OwnedPurchasesResult(page, signatures, to < data.size() ? Integer.toString(to) : null), null);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (!signedIn) {
            return failed(OrderStatusCode.ORDER_HWID_NOT_LOGIN, "not signed in", null);
        }
        if (product(req.getProductId()) == null) {
            return failed(OrderStatusCode.ORDER_STATE_FAILED, "unknown product", null);
        }
        for (JSONObject order : owned.values()) {
            if (order.optString("productId").equals(req.getProductId())
                    && order.optInt("purchaseState") == InAppPurchaseData.PurchaseState.PURCHASED) {
                return failed(OrderStatusCode.ORDER_PRODUCT_OWNED, "product owned", null);
            }
        }
        Intent pay = screen("pay").putExtra("productId", req.getProductId()).putExtra("payload", req.getDeveloperPayload());
        return new Task<>(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "", pay)), null);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (owned.remove(req.getPurchaseToken()) == null) {
            return failed(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "not owned", null);
        }
        return new Task<>(new ConsumeOwnedPurchaseResult(), null);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"), data.getStringExtra("errMsg"));
    }

    /** What the store's screens answer: a sign-in signs the user in, a payment pays only when set to. */
    static Intent answer(Intent screen) {
        Intent result = new Intent();
        if ("login".equals(screen.getStringExtra("screen"))) {
            signedIn = true;
            return result.putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS);
        }
        if (!pays) {
            return result.putExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL).putExtra("errMsg", "cancelled");
        }
        String purchase = order(screen.getStringExtra("productId"), screen.getStringExtra("payload"), InAppPurchaseData.PurchaseState.PURCHASED);
        return result.putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra("inAppPurchaseData", purchase).putExtra("inAppDataSignature", sign(purchase));
    }

    private static String order(String productId, String payload, int purchaseState) {
        String token = UUID.randomUUID().toString();
        try {
            JSONObject order = new JSONObject().put("productId", productId).put("purchaseToken", token)
                    .put("purchaseState", purchaseState).put("developerPayload", payload)
                    .put("purchaseTime", System.currentTimeMillis());
            owned.put(token, order);
            return order.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Intent screen(String name) {
        return new Intent(activity, IapActivity.class).putExtra("screen", name);
    }

    private static <T> Task<T> failed(int code, String message, Intent resolution) {
        return new Task<>(null, new IapApiException(new Status(code, message, resolution)));
    }

    private static JSONObject product(String id) {
        for (int i = 0; i < CATALOG.length(); i++) {
            if (CATALOG.optJSONObject(i).optString("productId").equals(id)) {
                return CATALOG.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * This gives a Base64 SHA-256 digest of the data rather than a signature, so a check against
     * the app's public key, which the store's RSA signatures pass, fails on it.
     */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray readCatalog() {
        try (InputStream in = IapClient.class.getResourceAsStream("/hms-iap-catalog.json")) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("no catalog", e);
        }
    }
}
