/*
 * Connects native code to HMS in-app purchases for consumable products: native code calls the
 * static InAppPurchaseController_* methods, and each result goes back through one of the static
 * native callbacks. All methods share the static m_activity, set by the constructor, and mClient,
 * created in InAppPurchaseController_createHuaWei, so setup must run before the other calls. A
 * purchase runs from requestAddPayment through createPurchaseIntent to a checkout screen started
 * with REQ_CODE_BUY. handleResult receives that result and passes a success to deliverProduct,
 * which reports InAppFinished, and native code then consumes the item by token through
 * callFinishTransaction. checkConsume pages through owned purchases in the same way to recover an
 * item that was bought but not yet consumed.
 */
package jp.co.obnonix.Might;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.obnonix.huawei.IapApiCallback;
import jp.co.obnonix.huawei.IapRequestHelper;
import jp.co.obnonix.ktgl.Jni;

import org.json.JSONException;

/**
 * 
 * HUAWEI App Gallery用アプリ内決済対応JNI
 */

public class HuaWeiJni extends Jni {
    private static final String TAG = "ktasdk.HuaWeiJni";

    /**
     * Static, so each constructor call replaces it; it runs the UI-thread work and starts every
     * resolution screen.
     */
    protected static KTBaseActivity m_activity;

    /**
     * handleResult acts only on these two request codes and returns false for any other.
     */
    private static final int REQ_CODE_BUY = 100500;
    private static final int REQ_CODE_LOGIN = 100501;

    //エラーコード
    private static final int HUAWEI_IAP_ERR_CONSUME_FAILED = -2000;
    /**
     * Negative codes passed to the native *Errored callbacks; they tell native code which stage
     * failed.
     */
    private static final int HUAWEI_IAP_ERR_SETUP_FAILED = -2001;
    private static final int HUAWEI_IAP_ERR_BUY_FAILED = -2003;
    private static final int HUAWEI_IAP_ERR_GET_PRODUCT_LIST_FAILED = -2004;
    private static final int HUAWEI_IAP_ERR_USER_CANCELLED = -2005;

    /**
     * Null until setup runs, and set back to null by destroy.
     */
    private static IapClient mClient;

    /**
     * Built from each ProductInfo and handed to native code as a list.
     */
    public static class Product {
        public String strProductId;             // プロダクトID
        public String strType;                  // プロダクトタイプ（価格タイプ０：消費型 １：非消費型 ２：サブスク）
        /**
         * Built by deleting every non-digit from the price string, so "1,200" gives 1200 and
         * "0.99" gives 99.
         */
        public int iPrice;                      // 価格(数値)
        public String strPrice;                 // 価格(Localize)
        public String strShowName;              // 商品名
        public String strDescription;           // 商品説明

        public String toString() {
            return "id:" + strProductId + " t:" + strType + " p:" + iPrice + " sp:" + strPrice + " sn:" + strShowName + " sd:" + strDescription;
        }
    }

    public HuaWeiJni(Application application, KTBaseActivity activity, KTBaseView view) {
        super(view, application);

        m_activity = activity;
    }

    public static native void InAppFinished(String strToken, String strPurchaseData, String strDataSignature);
    public static native void InAppErrored(int error);
    public static native void InAppCheckConsumeFinished();
    public static native void InAppCheckConsumeErrored(int error);
    public static native void InAppConsumeFinished();
    public static native void InAppConsumeErrored(int error);
    /**
     * size is always productList.size(), given alongside the list.
     */
    public static native void InAppGetProductListFinished(ArrayList<Product> productList, int size);
    public static native void InAppGetProductListErrored(int error);
    public static native void InAppSetUpFinished();
    public static native void InAppSetUpErrored(int error);

    //初期化
    public static void InAppPurchaseController_createHuaWei()
    {
        Log.d(TAG, "Starting setup.");

        // An existing client is reused, so calling setup again only repeats the environment check.
        if(mClient == null)
            mClient = Iap.getIapClient(m_activity);
        IapRequestHelper.isEnvReady(mClient, new IapApiCallback<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                InAppSetUpFinished();
            }
            @Override
            public void onFail(Exception e) {
                Log.e(TAG,"isEnvReady fail, " + e.getMessage());
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    // When the account is not signed in, the sign-in screen opens with
                    // REQ_CODE_LOGIN, and handleResult later reports setup finished or errored;
                    // nothing is reported from this callback.
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN ) {
                        IapRequestHelper.startResolutionForResult(m_activity, status, REQ_CODE_LOGIN);
                    } else {
                        InAppSetUpErrored(HUAWEI_IAP_ERR_SETUP_FAILED);
                    }
                } else {
                    InAppSetUpErrored(HUAWEI_IAP_ERR_SETUP_FAILED);
                }
            }
        });
    }

    public static void InAppPurchaseController_destroyHuaWei() {
        // mClientが初期化されていなければ何もしない
        Log.d(TAG, "Destroying IapClient.");
        // Only drops the reference, so the next setup call builds a new client.
        if (mClient != null) {
            mClient = null;
        }
    }

    //商品リストの取得
    public static void InAppPurchaseController_getProductListHuaWei(final String[] strProducts) {
        Log.d(TAG, "[InAppPurchaseController_getProductListHuaWei]");
        // This is the one entry point that checks for setup first, and it reports the error at
        // once on the calling thread.
        if (mClient == null) {
            Log.e(TAG, "getProductListHuaWei, IAP not setup");
            InAppGetProductListErrored(HUAWEI_IAP_ERR_SETUP_FAILED);
            return;
        }

        // The request is started from the UI thread of m_activity.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> productIdList = Arrays.asList(strProducts);
                // Every id is queried as a consumable, whatever its real type is.
                IapRequestHelper.obtainProductInfo(mClient, productIdList, IapClient.PriceType.IN_APP_CONSUMABLE, new IapApiCallback<ProductInfoResult>() {
                    @Override
                    public void onSuccess(ProductInfoResult result) {
                        Log.i(TAG, "obtainProductInfo, success");
                        if (result == null || result.getProductInfoList() == null) {
                            Log.i(TAG, "obtainProductInfo, product list is null");
                            // A null result or null list is reported with
                            // HUAWEI_IAP_ERR_BUY_FAILED.
                            InAppGetProductListErrored(HUAWEI_IAP_ERR_BUY_FAILED);
                            return;
                        }
                        List<ProductInfo> productList = result.getProductInfoList();
                        ArrayList<Product> productArrayList = new ArrayList<Product>();

                        for (ProductInfo productInfo : productList)
                        {

                            Product p = new Product();
                            p.strProductId = productInfo.getProductId();
                            // The integer price type becomes its decimal string, for example 0
                            // becomes "0".
                            p.strType = "" + productInfo.getPriceType();
                            p.strPrice = productInfo.getPrice();
                            p.iPrice = Integer.parseInt(productInfo.getPrice().replaceAll("[^0-9]",""));
                            p.strShowName = productInfo.getProductName();
                            p.strDescription = productInfo.getProductDesc();

                            productArrayList.add(p);
                        }

                        InAppGetProductListFinished(productArrayList, productArrayList.size());
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e(TAG, "obtainProductInfo failed: " + e.getMessage());
                        InAppGetProductListErrored(HUAWEI_IAP_ERR_GET_PRODUCT_LIST_FAILED);
                    }
                });
            }
        });
    }

    //未消費商品の確認
    public static void InAppPurchaseController_checkConsumeHuaWei() {
        // A null continuation token starts from the first page of owned purchases.
        queryPurchases(null);
    }

    //購入済み商品の照会
    public static void queryPurchases(final String continuationToken) {

        Log.d(TAG, "queryPurchases IN_APP_CONSUMABLE");

        IapRequestHelper.obtainOwnedPurchases(mClient, IapClient.PriceType.IN_APP_CONSUMABLE, continuationToken, new IapApiCallback<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // A null result ends the check as finished, not as an error.
                if (result == null) {
                    Log.e(TAG, "queryPurchases result is null");
                    InAppCheckConsumeFinished();
                    return;
                }
                Log.i(TAG, "obtainOwnedPurchases, success");
                if (result.getInAppPurchaseDataList() != null) {
                    List<String> purchaseList = result.getInAppPurchaseDataList();
                    List<String> signatureList = result.getInAppSignature();
                    // Purchase data and signatures are read by the same index, so the two lists
                    // must be parallel.
                    for (int i = 0; i < purchaseList.size(); i++) {
                        String purchase = purchaseList.get(i);
                        String purchaseData = signatureList.get(i);

                        // Stays -1 if the JSON fails to parse, so that entry is skipped like any
                        // entry that is not PURCHASED.
                        int purchaseState = -1;
                        try {
                            InAppPurchaseData data = new InAppPurchaseData(purchase);
                            purchaseState = data.getPurchaseState();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The first PURCHASED entry is delivered and the whole check ends here
                        // without InAppCheckConsumeFinished, so at most one item is delivered per
                        // call.
                        if(purchaseState == InAppPurchaseData.PurchaseState.PURCHASED)
                        {
                            Log.d(TAG, "queryPurchases: unconsumed item found.");
                            deliverProduct(purchase, purchaseData);
                            return;
                        }
                        Log.e(TAG, "purchase UNSPECIFIED_STATE. purchase:" + purchase);
                    }
                }
                // Recurses onto the next page, and reports finished only after the last page has
                // no purchased item.
                if(!TextUtils.isEmpty(result.getContinuationToken()))  {
                    queryPurchases(result.getContinuationToken());
                } else {
                    InAppCheckConsumeFinished();
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "obtainOwnedPurchases, type=" + IapClient.PriceType.IN_APP_CONSUMABLE + ", " + e.getMessage());
                InAppCheckConsumeErrored(HUAWEI_IAP_ERR_CONSUME_FAILED);
            }
        });
    }

    /**
     * Used by both the owned-purchase check and the checkout result. The token is read from the
     * purchase JSON and stays "" if parsing fails. Both strings are then URL-encoded as UTF-8, so
     * a space becomes "+" and "{" becomes "%7B", and a string that fails to encode is passed as
     * "". The native side receives the token, the encoded purchase JSON and the encoded signature.
     */
    public static void deliverProduct(String purchase, String purchaseData) {
        String strToken = "";
        try {
            InAppPurchaseData data = new InAppPurchaseData(purchase);
            strToken = data.getPurchaseToken();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String utfPurchase = "";
        String utfPurchaseData = "";
        try {
            utfPurchase = URLEncoder.encode(purchase, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            utfPurchaseData = URLEncoder.encode(purchaseData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        InAppFinished(strToken, utfPurchase, utfPurchaseData);
    }

    //アイテム購入
    public static void InAppPurchaseController_requestAddPaymentHuaWei(final String productId, final String payload) {
        Log.d(TAG, "c2j_OnBuyButtonClicked.");
        Log.d(TAG, "Launching purchase flow = " + productId);

        // The payload string is handed unchanged to createPurchaseIntent together with the product
        // id.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IapRequestHelper.createPurchaseIntent(mClient,
                    productId, IapClient.PriceType.IN_APP_CONSUMABLE, payload, new IapApiCallback<PurchaseIntentResult>() {
                        @Override
                        public void onSuccess(PurchaseIntentResult result) {
                            if (result == null)
                            {
                                Log.e(TAG, "result is null");
                                InAppErrored(HUAWEI_IAP_ERR_BUY_FAILED);
                                return;
                            }

                            Status status = result.getStatus();
                            if(status == null) {
                                Log.e(TAG, "status is null");
                                InAppErrored(HUAWEI_IAP_ERR_BUY_FAILED);
                                return;
                            }
                            // Opens the checkout screen; its outcome arrives in handleResult under
                            // REQ_CODE_BUY.
                            IapRequestHelper.startResolutionForResult(m_activity, status, REQ_CODE_BUY);
                        }

                        @Override
                        public void onFail(Exception e) {
                            if(e instanceof IapApiException) {
                                IapApiException apiException = (IapApiException) e;
                                int returnCode = apiException.getStatusCode();
                                Log.e(TAG, "createPurchaseIntent, returnCode: " + returnCode);
                                // to solve situations that may exist that the local purchase records is different from records on the server
                                if (returnCode == OrderStatusCode.ORDER_PRODUCT_OWNED) {
                                    Log.e(TAG,"Product not owned error!");
                                    queryPurchases(null);
                                    return;
                                }

                            }
                            InAppErrored(HUAWEI_IAP_ERR_BUY_FAILED);
                        }
                    });
                }
            });
    }

    //商品をinventoryから消費
    public static boolean InAppPurchaseController_callFinishTransactionHuaWei(final String strToken)
    {
        // An empty token returns false without any request. Otherwise it returns true at once, and
        // the consume result comes later through InAppConsumeFinished or InAppConsumeErrored.
        if (!"".equals(strToken)) {

            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Consumption finished.");

                    IapRequestHelper.consumeOwnedPurchase(mClient, strToken, new IapApiCallback<ConsumeOwnedPurchaseResult>() {
                        @Override
                        public void onSuccess(ConsumeOwnedPurchaseResult result) {
                            InAppConsumeFinished();
                        }

                        @Override
                        public void onFail(Exception e) {
                            if (e instanceof IapApiException) {
                                Log.e(TAG, "consumeOwnedPurchase fail, IapApiException returnCode: " + ((IapApiException) e).getStatusCode());
                            } else {
                                Log.e(TAG, e.getMessage());
                            }
                            InAppConsumeErrored(HUAWEI_IAP_ERR_CONSUME_FAILED);
                        }
                    });
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns true for both of its request codes even when it reports an error, and false for any
     * other code so the caller can handle it elsewhere.
     */
    public static boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_BUY) {
            Log.d(TAG, "HuaWeiJni onActivityResult handleResult" + " requestCode=" + requestCode+ " resultCode=" + resultCode);
            if (data == null) {
                Log.e(TAG, "data is null");
                InAppErrored(HUAWEI_IAP_ERR_BUY_FAILED);
                return true;
            }
            // Reads the return code, purchase data, signature and error message from the checkout
            // result intent.
            PurchaseResultInfo purchaseIntentResult = mClient.parsePurchaseResultInfoFromIntent(data);
            String purchaseData = purchaseIntentResult.getInAppPurchaseData();
            String purchaseDataSignature = purchaseIntentResult.getInAppDataSignature();
            String errMsg = purchaseIntentResult.getErrMsg();
            int iResultCode = purchaseIntentResult.getReturnCode();

            Log.d(TAG, "Purchase finished: " + iResultCode + ", purchase: " + purchaseData);
            // Only code 0 counts as a success, and it returns before the error log below.
            if ( iResultCode == 0 ) {
                Log.d(TAG, "Purchase successful.");
                deliverProduct(purchaseData, purchaseDataSignature);
                return true;
            } else if (iResultCode == OrderStatusCode.ORDER_STATE_CANCEL) {
                InAppErrored(HUAWEI_IAP_ERR_USER_CANCELLED);
            } else if ( iResultCode ==OrderStatusCode.ORDER_STATE_FAILED || iResultCode == 1 || iResultCode == OrderStatusCode.ORDER_PRODUCT_OWNED){
                queryPurchases(null);
            } else {
                InAppErrored(HUAWEI_IAP_ERR_BUY_FAILED);
            }

            // Logged for every nonzero code, whichever branch ran.
            Log.e(TAG, "Error purchasing: " + errMsg);
            return true;
        } else if (requestCode == REQ_CODE_LOGIN) {

            // The sign-in result: 0 completes setup, and a cancel is reported as user-cancelled.
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            Log.i(TAG, "onActivityResult, returnCode: " + returnCode);

            if(returnCode == 0) {
                InAppSetUpFinished();
            } else if (returnCode == OrderStatusCode.ORDER_STATE_CANCEL) {
                InAppSetUpErrored(HUAWEI_IAP_ERR_USER_CANCELLED);
            } else {
                InAppSetUpErrored(HUAWEI_IAP_ERR_SETUP_FAILED);
            }
            return true;
        }
        return false;
    }
}
