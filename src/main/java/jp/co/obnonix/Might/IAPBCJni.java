/*
 * Bridges native game code to the Google Play Billing Library through static methods that share
 * one BillingClient, the activity and an IAPBCListener. The constructor must run first, because it
 * stores the activity and listener that every later call uses. Native code then creates the
 * client, queries products, launches purchases, consumes them and restores owned items. Each
 * asynchronous outcome goes back to native code through the native callbacks at the end, either
 * directly or through the shared listener. The lists arPurchase and arSkuDetails hold state
 * between calls: consuming reads purchases by index, and buying looks up product details by ID.
 */
package jp.co.obnonix.Might;

import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.obnonix.ktgl.Jni;

public class IAPBCJni extends Jni {

    private static final String TAG = "ktasdk.IAPBCJni";

	/**
	 * Null until StartInAppSetupBC builds it and again after billingDestroyBC. Most entry points
	 * check for null first; the purchase and consume paths do not.
	 */
	static protected BillingClient billingClient;

	/**
	 * Set only by the constructor. It is both the builder context and the thread used for UI-bound
	 * billing calls.
	 */
	static protected KTBaseActivity m_activity;

	/**
	 * Passed to setListener and to startConnection, so it serves as both the purchases-updated
	 * listener and the connection-state listener.
	 */
	static private IAPBCListener m_listener;

    public static String[] arSKUs;
    public static List<SkuDetails> arSkuDetails;
    /**
     * InAppPurchaseController_callFinishTransactionBC reads this list by position, so native
     * code's index must match its current order.
     */
    public static ArrayList<Purchase> arPurchase;

    public static List<String> arINAPPSku;
    public static List<String> arSUBSSku;

    /**
     * Plain holder of one product's store data for InAppGetProductListFinished. toString gives a
     * compact one-line form.
     */
    public static class Product {
        public int iPrice;
        public String strPrice;
        public String strShowName;
        public String strDescription;
        public String strProductId;
        public String strType;

        public String toString() {
            return "id:" + strProductId + " t:" + strType + " p:" + iPrice + " sp:" + strPrice + " sn:" + strShowName + " sd:" + strDescription;
        }
    }

	/**
	 * Stores the activity and a fresh listener in static fields. A second instance replaces both
	 * for all static callers.
	 */
	public IAPBCJni(Application application, KTBaseActivity activity, KTBaseView view)
    {
		super(view, application);

		m_activity = activity;

		m_listener = new IAPBCListener();
	}


    /**
     * The first call builds the client. Later calls reuse it and report InAppSetUpFinished at once
     * if it is still connected.
     */
    public static void StartInAppSetupBC(final String[] skusINAPP)
    {
        Log.d(TAG, "Starting setup.");

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(m_activity).setListener(m_listener).enablePendingPurchases().build();
        }

        // The early return leaves the SKU list, purchases and details from the earlier setup in
        // place.
        if (billingClient.isReady()) {
            InAppSetUpFinished();
            return;
        }

        // Reset only on the connecting path, so stale purchases and details from an earlier
        // connection are not kept.
        arINAPPSku = Arrays.asList(skusINAPP);
        arPurchase = new ArrayList<Purchase>();
        arSkuDetails = new ArrayList<SkuDetails>();

        billingClient.startConnection(m_listener);
    }

    /**
     * Thin wrapper that builds SkuDetailsParams for one SKU type and passes the library's response
     * straight to the given listener.
     */
    public static void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType);
        Log.d(TAG, "querySkuDetailsAsync for " + itemType);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }    

	public static void queryCheckConsumeAsync() 
	{
        Log.d(TAG, "queryCheckConsumeAsync called");
        // -7001 is the code reported whenever the client or listener is absent.
        if (billingClient == null || m_listener == null) {
            InAppErrored(-7001);
            return;
        }
        // 未消費品の初期化
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, m_listener.mQueryPurchasesAsyncFinishedINAPPListener);

	}

    /**
     * Answers the owned purchases of the given products, each with its details at the same index,
     * through InAppRestoreFinished, or a failure through InAppRestoreErrored.
     */
    public static void InAppPurchaseController_requestRestoreBC(final String[] strProducts)
    {
        Log.d(TAG, "[InAppPurchaseController_requestRestoreBC]");
        if (billingClient == null) {
            InAppRestoreErrored(-7001);
            return;
        }
        // Results arrive in two nested steps: owned purchases first, then details for the
        // requested IDs. Any non-OK code ends the flow with InAppRestoreErrored.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult purchaseResult, final List<Purchase> purchases) {
                if (purchaseResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    InAppRestoreErrored(purchaseResult.getResponseCode());
                    return;
                }
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, Arrays.asList(strProducts), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult detailsResult, List<SkuDetails> details) {
                        if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null) {
                            InAppRestoreErrored(detailsResult.getResponseCode());
                            return;
                        }
                        ArrayList<Purchase> restored = new ArrayList<Purchase>();
                        ArrayList<SkuDetails> restoredDetails = new ArrayList<SkuDetails>();
                        // Keeps the two lists parallel. A purchase is added once for each
                        // requested detail whose SKU it contains. For example, a purchase of [a]
                        // with details for a and b yields one purchase and the details of a. Owned
                        // items that were not requested are dropped.
                        for (Purchase purchase : purchases) {
                            for (SkuDetails skuDetails : details) {
                                if (purchase.getSkus().contains(skuDetails.getSku())) {
                                    restored.add(purchase);
                                    restoredDetails.add(skuDetails);
                                }
                            }
                        }
                        InAppRestoreFinished(restored, restoredDetails);
                    }
                });
            }
        });
    }

    public static void InAppPurchaseController_requestGetProductListBC(String[] strProducts)
    {
        Log.d(TAG, "[InAppPurchaseController_requestGetProductListBC]" );
        // Fixed code 5 when no client exists.
        if (billingClient == null) {
            InAppGetProductListErrored(5);
            return;
        }

        // Runs the query on the UI thread so the progress indicator can be shown before the
        // request.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(Arrays.asList(strProducts)).setType(BillingClient.SkuType.INAPP);

                m_activity.m_Indicator.show();

                billingClient.querySkuDetailsAsync(params.build(), m_listener.GB_mSkuDetailFinishedProductListListener);
            }
        });
    } 


    /**
     * Reports -7000 if the ID is not among the product details already fetched. Otherwise it
     * starts the purchase on the UI thread, and later results arrive through the shared listener.
     */
    public static void InAppPurchaseController_requestAddPaymentBC( String strProductID, final String user_id) 
    {
        Log.d(TAG, "c2j_OnBuyButtonClicked.");

        // Launching the purchase flow
        Log.d(TAG, "Launching purchase flow = " + strProductID);


        final SkuDetails skuDetails = getSkuDetailsByProductID(strProductID);

        if (skuDetails == null) {
            InAppErrored(-7000);
            return;
        }

        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedAccountId(user_id)
                        .build();

                BillingResult br = billingClient.launchBillingFlow(m_activity, flowParams);
                int responseCode = br.getResponseCode();

                // Only a failure to launch is reported here. The outcome of a launched flow
                // arrives through the listener.
                if (responseCode != BillingClient.BillingResponseCode.OK)
                {
                    Log.e(TAG, "BillingFlow \"failed\" to start.");
                    InAppErrored(responseCode);
                }

                Log.d(TAG, "BillingFlow start.");
           }
        });
    }

    /**
     * Returns true once consumption is queued, not when it finishes. The result comes through the
     * listener's consume callback.
     */
    public static boolean InAppPurchaseController_callFinishTransactionBC(int iIndex)
    {
        Purchase purchase = arPurchase.get(iIndex);

        if (purchase!=null) {
            final ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            // The indicator is shown after the asynchronous consume request is made.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    billingClient.consumeAsync(params, m_listener.mConsumeFinishedListener);
                    m_activity.m_Indicator.show();
                }
            });

            return true;
        }
        return false;
    }

    /**
     * The IDs are not used; it always checks unconsumed in-app purchases.
     */
    public static void InAppPurchaseController_checkConsumeBC(String[] ids)
    {
        queryCheckConsumeAsync();
    }

    public static void InAppPurchaseController_destroyBC()
    {
        Log.d(TAG, "c2j_BillingDestroyBC.");
        billingDestroyBC();
    }

    public static void InAppPurchaseController_createBC(String[] ids)
    {
        StartInAppSetupBC(ids);

    }

    /**
     * Ends the connection and clears the field so the next setup builds a fresh client instead of
     * reusing the ended one.
     */
    public static void billingDestroyBC()
    {
        Log.d(TAG, "Destroying billingClient.");
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }


    /**
     * Linear search by exact SKU string. It returns null when the ID is unknown or the details
     * list is still empty.
     */
    private static SkuDetails getSkuDetailsByProductID(String strProductID) {

        for (SkuDetails skuDetails : arSkuDetails) {
            if(skuDetails.getSku().equals(strProductID))
            {
                return skuDetails;
            }
        }
        return null;

    }

    /**
     * Implemented in native code. Each pair reports success or an error code back to the game.
     */
    public static native void InAppSetUpFinished();
    public static native void InAppSetUpErrored(int iErrorCode);
    public static native void InAppFinished(int iErrorCode, String strReceipt ,String strCommand);
    public static native void InAppErrored(int iErrorCode);
    public static native void InAppCheckConsumeFinished();
    public static native void InAppCheckConsumeErrored(int iErrorCode);
    public static native void InAppConsumeFinished();
    public static native void InAppConsumeErrored(int iErrorCode);
    public static native void InAppGetProductListFinished(ArrayList<Product> productList, int size);
    public static native void InAppGetProductListErrored(int iErrorCode);
    public static native void InAppRestoreFinished(ArrayList<Purchase> arrayList,ArrayList<SkuDetails> arrayList2);
    public static native void InAppRestoreErrored(int iErrorCode);

    public static final int RC_REQUEST = 10001;


}
