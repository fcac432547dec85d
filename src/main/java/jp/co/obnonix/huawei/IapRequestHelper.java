/*
 * Wraps the IapClient calls that the HuaWei bridge makes. Each public request method fills the
 * matching request object from its arguments, starts the call and hands the returned Task to
 * answer. answer attaches the callback's onSuccess and onFail to the task, so a result reaches
 * onSuccess and a failure reaches onFail. startResolutionForResult stands apart: it launches the
 * screen that a status carries, and that screen's outcome comes back later through the activity's
 * onActivityResult under the given request code.
 */
package jp.co.obnonix.huawei;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

/**
 * Builds each IAP request, sends it through the IapClient and answers the callback with the result
 * or the exception.
 */
public class IapRequestHelper {
    private static final String TAG = "IapRequestHelper";

    public static void isEnvReady(IapClient client, IapApiCallback<IsEnvReadyResult> callback) {
        Log.i(TAG, "call isEnvReady");
        // Needs no request object, so the client's task goes straight to answer.
        answer(client.isEnvReady(), callback);
    }

    public static void obtainProductInfo(IapClient client, List<String> productIds, int type, IapApiCallback<ProductInfoResult> callback) {
        Log.i(TAG, "call obtainProductInfo");
        ProductInfoReq req = new ProductInfoReq();
        // type is set as the request's price type, and the ids are passed as given.
        req.setPriceType(type);
        req.setProductIds(productIds);
        answer(client.obtainProductInfo(req), callback);
    }

    public static void obtainOwnedPurchases(IapClient client, int type, String continuationToken, IapApiCallback<OwnedPurchasesResult> callback) {
        Log.i(TAG, "call obtainOwnedPurchases");
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(type);
        // continuationToken is set on the request, so a caller can go on from the page that an
        // earlier result ended on.
        req.setContinuationToken(continuationToken);
        answer(client.obtainOwnedPurchases(req), callback);
    }

    public static void createPurchaseIntent(IapClient client, String productId, int type, String payload, IapApiCallback<PurchaseIntentResult> callback) {
        Log.i(TAG, "call createPurchaseIntent");
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(type);
        // The payload is set as the developer payload; HuaWeiIapTest finds the player id there in
        // the purchase data.
        req.setDeveloperPayload(payload);
        answer(client.createPurchaseIntent(req), callback);
    }

    public static void consumeOwnedPurchase(IapClient client, String purchaseToken, IapApiCallback<ConsumeOwnedPurchaseResult> callback) {
        Log.i(TAG, "call consumeOwnedPurchase");
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // Only the token names which owned purchase to consume.
        req.setPurchaseToken(purchaseToken);
        answer(client.consumeOwnedPurchase(req), callback);
    }

    /** Opens the screen that the status carries; its result comes back under requestCode. */
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        try {
            status.startResolutionForResult(activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch is logged, and no callback is sent from here.
            Log.e(TAG, "startResolutionForResult failed, " + e.getMessage());
        }
    }

    private static <T> void answer(Task<T> task, final IapApiCallback<T> callback) {
        // Both listeners go on the same task, so the success and failure paths share one callback.
        task.addOnSuccessListener(callback::onSuccess).addOnFailureListener(callback::onFail);
    }
}
