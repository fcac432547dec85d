/*
 * Drives the HuaWei IAP bridge through Host.play and checks its native callbacks. BUY and LOGIN
 * are the request codes under which the purchase and sign-in screens answer, and buy returns
 * Host.screen's account of how the purchase screen answered. The tests cover setup while signed in
 * and signed out, the product list, purchase outcomes and the data they carry, the page-by-page
 * owned-purchase check, consuming by token, and destroy.
 */
package jp.co.obnonix.Might;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.huawei.hms.iap.IapActivity;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

import standin.engine.Engine;
import standin.engine.Host;

public class HuaWeiIapTest extends GameTest {
    private static final int BUY = 100500;
    private static final int LOGIN = 100501;

    private void setUp() throws Throwable {
        play("HuaWeiJni.InAppPurchaseController_createHuaWei");
    }

    private String buy(String productId) throws Throwable {
        play("HuaWeiJni.InAppPurchaseController_requestAddPaymentHuaWei " + productId + " player-1");
        return Host.screen();
    }

    @Test
    public void setupWhenSignedIn() throws Throwable {
        setUp();
        assertEquals("InAppSetUpFinished()", last("InAppSetUp"));
    }

    @Test
    public void setupWhenSignedOutOpensSignInAndTakesEachResult() throws Throwable {
        // Signed out, setup gives no answer until the sign-in screen returns.
        IapClient.standInSignedIn(false);
        setUp();
        assertEquals("", last("InAppSetUp"));
        // The sign-in screen is an IapActivity started for a result.
        assertEquals(IapActivity.class.getName(), shadowOf(activity).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        Host.screen();
        // When that screen answers, setup finishes.
        assertEquals("InAppSetUpFinished()", last("InAppSetUp"));
        Host.result(LOGIN, 0, "returnCode=60000");
        // A LOGIN result whose returnCode is 60000 maps to -2005, and one whose returnCode is -1
        // maps to -2001.
        assertEquals("InAppSetUpErrored(-2005)", last("InAppSetUp"));
        Host.result(LOGIN, 0, "returnCode=-1");
        assertEquals("InAppSetUpErrored(-2001)", last("InAppSetUp"));
    }

    @Test
    public void productListParsesPricesAndLeavesUnknownOut() throws Throwable {
        play("HuaWeiJni.InAppPurchaseController_getProductListHuaWei might.gem.600");
        // Before setup the list fails with -2001.
        assertEquals("InAppGetProductListErrored(-2001)", last("InAppGetProductList"));
        setUp();
        play("HuaWeiJni.InAppPurchaseController_getProductListHuaWei might.gem.600,unknown");
        // unknown gets no entry, so the size is 1, and the type shows as 0.
        assertEquals("InAppGetProductListFinished([id:might.gem.600 t:0 p:1200 sp:¥1,200 sn:600 Gems sd:A chest of gems], 1)",
                last("InAppGetProductList"));
    }

    @Test
    public void paidPurchaseDeliversTokenAndEncodedData() throws Throwable {
        setUp();
        IapClient.standInPays(true);
        buy("might.gem.60");
        // InAppFinished carries the token, the URL-encoded purchase data and the signature, split
        // here on ", ".
        String[] args = last("InAppFinished").replaceAll("^InAppFinished\\(|\\)$", "").split(", ");
        String data = java.net.URLDecoder.decode(args[1], "UTF-8");
        // Encoding the decoded data again gives the same text, so the data was sent encoded
        // exactly once.
        assertEquals(URLEncoder.encode(data, "UTF-8"), args[1]);
        JSONObject purchase = new JSONObject(data);
        assertEquals(purchase.getString("purchaseToken"), args[0]);
        assertEquals("might.gem.60", purchase.getString("productId"));
        assertEquals("player-1", purchase.getString("developerPayload"));
        assertTrue(args[2].length() > 0);
    }

    @Test
    public void purchaseOutcomes() throws Throwable {
        setUp();
        // Unpaid, the screen answers 0 and the purchase fails with -2005.
        assertEquals("IapActivity answered 0", buy("might.gem.60"));
        assertEquals("InAppErrored(-2005)", last("InAppErrored"));
        // A result of -1 under BUY with no data fails with -2003.
        shadowOf(activity).callOnActivityResult(BUY, -1, null);
        assertEquals("InAppErrored(-2003)", last("InAppErrored"));

        IapClient.standInPays(true);
        buy("might.gem.60");
        // The token is the first argument of InAppFinished.
        String token = last("InAppFinished").split("[(,]")[1];
        Engine.calls.clear();
        play("HuaWeiJni.InAppPurchaseController_requestAddPaymentHuaWei might.gem.60 player-1");
        // Buying an owned, unconsumed product opens no screen and reports the same purchase again
        // under its token.
        assertEquals("no screen", Host.screen());
        assertTrue(last("InAppFinished").startsWith("InAppFinished(" + token + ","));
    }

    @Test
    public void checkReadsOwnedPurchasesPageByPage() throws Throwable {
        setUp();
        play("HuaWeiJni.InAppPurchaseController_checkConsumeHuaWei");
        assertEquals("InAppCheckConsumeFinished()", last("InAppCheck"));
        // Canceled and refunded grants are skipped; only the purchased grant is reported.
        IapClient.standInGrant("might.gem.60", InAppPurchaseData.PurchaseState.CANCELED);
        IapClient.standInGrant("might.gem.60", InAppPurchaseData.PurchaseState.REFUNDED);
        String owned = new JSONObject(IapClient.standInGrant("might.gem.600", InAppPurchaseData.PurchaseState.PURCHASED)).getString("purchaseToken");
        Engine.calls.clear();
        play("HuaWeiJni.InAppPurchaseController_checkConsumeHuaWei");
        // A reported purchase takes the place of InAppCheckConsumeFinished.
        assertEquals("", last("InAppCheck"));
        assertTrue(last("InAppFinished").startsWith("InAppFinished(" + owned + ","));
    }

    @Test
    public void consumeRemovesThePurchase() throws Throwable {
        setUp();
        IapClient.standInPays(true);
        buy("might.gem.60");
        String token = last("InAppFinished").split("[(,]")[1];
        // Consuming by the reported token returns true and finishes.
        assertEquals(true, play("HuaWeiJni.InAppPurchaseController_callFinishTransactionHuaWei " + token));
        assertEquals("InAppConsumeFinished()", last("InAppConsume"));
        play("HuaWeiJni.InAppPurchaseController_callFinishTransactionHuaWei " + token);
        // The same token a second time fails with -2000.
        assertEquals("InAppConsumeErrored(-2000)", last("InAppConsume"));
        Engine.calls.clear();
        // An empty token returns false without any native callback.
        assertEquals(false, play("HuaWeiJni.InAppPurchaseController_callFinishTransactionHuaWei \"\""));
        assertEquals(0, Engine.calls.size());
    }

    @Test
    public void destroyUndoesSetup() throws Throwable {
        setUp();
        play("HuaWeiJni.InAppPurchaseController_destroyHuaWei");
        play("HuaWeiJni.InAppPurchaseController_getProductListHuaWei might.gem.60");
        // After destroy, the bridge answers as it did before setup.
        assertEquals("InAppGetProductListErrored(-2001)", last("InAppGetProductList"));
    }
}
