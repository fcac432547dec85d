/*
 * Drives the Google Play billing bridge through Host.play lines, as the engine would, and checks
 * the native callbacks recorded in Engine.calls. setUp creates the client with two SKUs; buyPaid
 * then adds a paid purchase of might.gem.60, which becomes arPurchase index 0. The tests cover
 * setup and its SKU details, the product list, purchase outcomes, consuming by index, the check
 * for unconsumed purchases, restore, and destroy.
 */
package jp.co.obnonix.Might;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import standin.engine.Engine;

public class BillingTest extends GameTest {
    private static final String SKUS = "might.gem.60,might.gem.600";

    private void setUp() throws Throwable {
        play("IAPBCJni.InAppPurchaseController_createBC " + SKUS);
    }

    private void buyPaid() throws Throwable {
        setUp();
        // Without this the purchase request ends in InAppErrored(1), as purchaseIsUnpaidUnlessPaid
        // shows.
        BillingClient.standInPays(true);
        play("IAPBCJni.InAppPurchaseController_requestAddPaymentBC might.gem.60 player-1");
    }

    @Test
    public void setupFetchesDetailsOfTheGivenSkus() throws Throwable {
        setUp();
        assertEquals("InAppSetUpFinished()", last("InAppSetUp"));
        assertEquals(2, IAPBCJni.arSkuDetails.size());
        // Clearing the calls makes the next last() see only what the second setup answered.
        Engine.calls.clear();
        // A second setup with a single SKU still leaves two details held.
        play("IAPBCJni.InAppPurchaseController_createBC might.gem.60");
        assertEquals("InAppSetUpFinished()", last("InAppSetUp"));
        assertEquals(2, IAPBCJni.arSkuDetails.size());
    }

    @Test
    public void productListDismissesTheIndicator() throws Throwable {
        play("IAPBCJni.InAppPurchaseController_requestGetProductListBC " + SKUS);
        // Called before any setup, the request fails with code 5.
        assertEquals("InAppGetProductListErrored(5)", last("InAppGetProductList"));
        setUp();
        play("IAPBCJni.InAppPurchaseController_requestGetProductListBC might.gem.600");
        // p is the digits of sp, so ¥1,200 gives 1200; t is the inapp type of the SKU.
        assertEquals("InAppGetProductListFinished([id:might.gem.600 t:inapp p:1200 sp:¥1,200 sn:600 Gems sd:A chest of gems], 1)",
                last("InAppGetProductList"));
        // The indicator must be closed once the list has been answered.
        assertFalse(activity.m_Indicator.isShowing());
    }

    @Test
    public void purchaseIsUnpaidUnlessPaid() throws Throwable {
        setUp();
        play("IAPBCJni.InAppPurchaseController_requestAddPaymentBC might.gem.999 player-1");
        // An SKU outside the setup list fails with -7000.
        assertEquals("InAppErrored(-7000)", last("InAppErrored"));
        play("IAPBCJni.InAppPurchaseController_requestAddPaymentBC might.gem.60 player-1");
        // Unpaid, the purchase ends with code 1.
        assertEquals("InAppErrored(1)", last("InAppErrored"));
        BillingClient.standInPays(true);
        play("IAPBCJni.InAppPurchaseController_requestAddPaymentBC might.gem.60 player-1");
        String purchase = IAPBCJni.arPurchase.get(0).getOriginalJson();
        // The player id given as the last argument ends up inside the purchase's JSON.
        assertTrue(purchase.contains("\"obfuscatedAccountId\":\"player-1\""));
        // The first purchase is reported as index 0, with its JSON and its signature.
        assertEquals("InAppFinished(0, " + purchase + ", " + IAPBCJni.arPurchase.get(0).getSignature() + ")", last("InAppFinished"));
        play("IAPBCJni.InAppPurchaseController_requestAddPaymentBC might.gem.60 player-1");
        // Buying the same SKU again while the first purchase is unconsumed ends with code 7.
        assertEquals("InAppErrored(7)", last("InAppErrored"));
    }

    @Test
    public void consumeByIndex() throws Throwable {
        buyPaid();
        // Consuming index 0 of a held purchase returns true and finishes.
        assertEquals(true, play("IAPBCJni.InAppPurchaseController_callFinishTransactionBC 0"));
        assertEquals("InAppConsumeFinished()", last("InAppConsume"));
        assertFalse(activity.m_Indicator.isShowing());
        play("IAPBCJni.InAppPurchaseController_callFinishTransactionBC 0");
        // Consuming the same purchase a second time fails with 8.
        assertEquals("InAppConsumeErrored(8)", last("InAppConsume"));
    }

    @Test
    public void checkReportsUnconsumedPurchases() throws Throwable {
        play("IAPBCJni.InAppPurchaseController_checkConsumeBC " + SKUS);
        // Before setup the check fails through InAppErrored with -7001, not through an InAppCheck
        // callback.
        assertEquals("InAppErrored(-7001)", last("InAppErrored"));
        setUp();
        play("IAPBCJni.InAppPurchaseController_checkConsumeBC " + SKUS);
        // With nothing owned, the check finishes at once.
        assertEquals("InAppCheckConsumeFinished()", last("InAppCheck"));
        buyPaid();
        Engine.calls.clear();
        play("IAPBCJni.InAppPurchaseController_checkConsumeBC " + SKUS);
        // The check clears arPurchase first, so the one purchase is back at index 0 rather than
        // being added as 1.
        assertEquals(1, IAPBCJni.arPurchase.size());
        assertTrue(last("InAppFinished").startsWith("InAppFinished(0, "));
        // Once a purchase has been reported, InAppCheckConsumeFinished is not sent.
        assertEquals("", last("InAppCheck"));
    }

    @Test
    public void restoreAnswersOwnedPurchasesWithTheirDetails() throws Throwable {
        play("IAPBCJni.InAppPurchaseController_requestRestoreBC " + SKUS);
        // Restore before setup fails with -7001.
        assertEquals("InAppRestoreErrored(-7001)", last("InAppRestore"));
        buyPaid();
        play("IAPBCJni.InAppPurchaseController_requestRestoreBC " + SKUS);
        String restore = last("InAppRestoreFinished");
        // Restore answers the owned purchases together with the details of their SKUs.
        assertTrue(restore, restore.matches("InAppRestoreFinished\\(\\[Purchase. Json: \\{.*might.gem.60.*}], \\[SkuDetails: \\{.*might.gem.60.*}]\\)"));
    }

    @Test
    public void destroyThenSetupBuildsANewClient() throws Throwable {
        setUp();
        BillingClient first = IAPBCJni.billingClient;
        play("IAPBCJni.InAppPurchaseController_destroyBC");
        // destroyBC leaves the first client no longer ready.
        assertFalse(first.isReady());
        Engine.calls.clear();
        setUp();
        // Setup after a destroy builds a new client instead of reusing the first one.
        assertNotSame(first, IAPBCJni.billingClient);
        assertEquals("InAppSetUpFinished()", last("InAppSetUp"));
    }
}
