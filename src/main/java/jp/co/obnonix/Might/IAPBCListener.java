/*
 * Turns the billing client's callbacks for setup, product queries, consumption, owned-purchase
 * queries and new purchases into calls on IAPBCJni's native callbacks, each with an OK path and an
 * Errored path that carries the response code. A successful setup first fetches the INAPP details
 * of IAPBCJni.arINAPPSku into IAPBCJni.arSkuDetails, and only after that reports
 * InAppSetUpFinished. The owned-purchase query and onPurchasesUpdated both hand their lists to
 * reportPurchased, which appends to the shared IAPBCJni.arPurchase, so each reported index is that
 * purchase's position in the list. The product-list and consume answers dismiss the activity's
 * m_Indicator before looking at the result, so it also closes on errors.
 */
package jp.co.obnonix.Might;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the billing client's callbacks through IAPBCJni's native callbacks. Purchases are added
 * to IAPBCJni.arPurchase and reported with their index there, which
 * InAppPurchaseController_callFinishTransactionBC takes.
 */
public class IAPBCListener implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "ktasdk.IAPBCListener";

    /**
     * Answers the owned-purchase query.
     */
    public final PurchasesResponseListener mQueryPurchasesAsyncFinishedINAPPListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            Log.d(TAG, "onQueryPurchasesResponse: " + code);
            if (code != BillingClient.BillingResponseCode.OK) {
                IAPBCJni.InAppCheckConsumeErrored(code);
                return;
            }
            // arPurchase is cleared first, so the purchases found here get indices from 0, and an
            // index reported earlier no longer names the same purchase.
            IAPBCJni.arPurchase.clear();
            // InAppCheckConsumeFinished is sent only when no purchased entry was found; otherwise
            // the engine hears of each one through InAppFinished instead, as
            // BillingTest.checkReportsUnconsumedPurchases expects.
            if (reportPurchased(purchases) == 0) {
                IAPBCJni.InAppCheckConsumeFinished();
            }
        }
    };

    public final SkuDetailsResponseListener GB_mSkuDetailFinishedProductListListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            IAPBCJni.m_activity.m_Indicator.dismiss();
            int code = billingResult.getResponseCode();
            Log.d(TAG, "onSkuDetailsResponse: " + code);
            // A null list counts as an error too; with an OK code and a null list, the error
            // carries OK's own code.
            if (code != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                IAPBCJni.InAppGetProductListErrored(code);
                return;
            }
            // Each SkuDetails becomes one Product in list order, and the size is passed along with
            // the list.
            ArrayList<IAPBCJni.Product> products = new ArrayList<IAPBCJni.Product>();
            for (SkuDetails details : skuDetailsList) {
                IAPBCJni.Product p = new IAPBCJni.Product();
                p.strProductId = details.getSku();
                p.strType = details.getType();
                p.strPrice = details.getPrice();
                // Every non-digit character is stripped before parsing, so "¥1,200" gives 1200.
                p.iPrice = Integer.parseInt(details.getPrice().replaceAll("[^0-9]", ""));
                p.strShowName = details.getTitle();
                p.strDescription = details.getDescription();
                products.add(p);
            }
            IAPBCJni.InAppGetProductListFinished(products, products.size());
        }
    };

    public final ConsumeResponseListener mConsumeFinishedListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            IAPBCJni.m_activity.m_Indicator.dismiss();
            int code = billingResult.getResponseCode();
            Log.d(TAG, "onConsumeResponse: " + code);
            // Any code other than OK goes to InAppConsumeErrored; the purchase token is not used
            // here.
            if (code == BillingClient.BillingResponseCode.OK) {
                IAPBCJni.InAppConsumeFinished();
            } else {
                IAPBCJni.InAppConsumeErrored(code);
            }
        }
    };

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + code);
        if (code != BillingClient.BillingResponseCode.OK) {
            IAPBCJni.InAppSetUpErrored(code);
            return;
        }
        // The details of the SKUs given at setup are kept, so a purchase can find them.
        IAPBCJni.querySkuDetailsAsync(BillingClient.SkuType.INAPP, IAPBCJni.arINAPPSku, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult detailsResult, List<SkuDetails> skuDetailsList) {
                // A failed detail query or a null list fails the setup with that query's code, so
                // InAppSetUpFinished is only sent after the details were added.
                if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                    IAPBCJni.InAppSetUpErrored(detailsResult.getResponseCode());
                    return;
                }
                IAPBCJni.arSkuDetails.addAll(skuDetailsList);
                IAPBCJni.InAppSetUpFinished();
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logged: no native callback is sent and no reconnect is started here.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        Log.d(TAG, "onPurchasesUpdated: " + code);
        // A null list with an OK code is also reported as an error through InAppErrored.
        if (code != BillingClient.BillingResponseCode.OK || purchases == null) {
            IAPBCJni.InAppErrored(code);
            return;
        }
        // The count is not needed here, since each purchased entry has already reached the engine
        // through InAppFinished.
        reportPurchased(purchases);
    }

    /** Adds each purchased one to arPurchase and reports it with its index; returns how many. */
    private static int reportPurchased(List<Purchase> purchases) {
        int count = 0;
        for (Purchase purchase : purchases) {
            // Entries in any other state are skipped, so they get no index and are not counted.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                IAPBCJni.arPurchase.add(purchase);
                // The index is taken right after the add, so it is the purchase's position in
                // arPurchase; with two purchases already listed, the new one is reported as 2.
                IAPBCJni.InAppFinished(IAPBCJni.arPurchase.size() - 1, purchase.getOriginalJson(), purchase.getSignature());
                count++;
            }
        }
        return count;
    }
}
