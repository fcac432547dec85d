/*
 * Base of the Robolectric tests. Before each test it resets the IAP and billing clients and the
 * stored HwUtil token, starts MightActivity through its full start-up, and points Host at it.
 * After each test it destroys both billing bridges, logs out of SNS and clears the access token.
 * play and last are shorthands for Host.play and Engine.last; nextScreen gives the intent of the
 * next activity started for a result.
 */
package jp.co.obnonix.Might;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.huawei.hms.iap.IapClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.engine.Engine;
import standin.engine.Host;

/** Starts the game as Android does before each test; the engine is driven through Host.play. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<MightActivity> game;
    protected MightActivity activity;

    @Before
    public void startGame() {
        IapClient.standInReset();
        BillingClient.standInReset();
        new HwUtil().setToken("");
        // The resets come before the activity starts, so its start-up sees a fresh state.
        game = Robolectric.buildActivity(MightActivity.class).setup();
        activity = game.get();
        Host.activity = activity;
        // Calls made during start-up are cleared, so that last() in a test sees only that test's
        // calls.
        Engine.calls.clear();
    }

    @After
    public void stopGame() {
        HuaWeiJni.InAppPurchaseController_destroyHuaWei();
        IAPBCJni.billingDestroyBC();
        SNSJni.SNSController_Logout();
        // The current access token is held across tests, so it is cleared here.
        AccessToken.setCurrentAccessToken(null);
    }

    protected static Object play(String line) throws Throwable {
        return Host.play(line);
    }

    protected static String last(String prefix) {
        return Engine.last(prefix);
    }

    protected Intent nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }
}
