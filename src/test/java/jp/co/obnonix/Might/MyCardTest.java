/*
 * Drives MyCard payment results through the activity's result path and checks which engine
 * callback each one reaches. It covers a paid JSON reply, an error reply, a cancel, and two inputs
 * that must reach no callback at all.
 */
package jp.co.obnonix.Might;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import standin.engine.Engine;
import standin.engine.Host;

public class MyCardTest extends GameTest {
    /**
     * Host.result splits each extra at its first '=', and JSON never matches its number pattern,
     * so this prefix stores the JSON reply as a string under the MyCard result key.
     */
    private static final String KEY = Engine.MYCARD_RESULT_KEY + "=";

    @Test
    public void paymentResultsReachNativeCode() {
        String paid = "{\"returnCode\":1,\"payResult\":3,\"returnMsg\":\"ok\"}";
        Host.result(Engine.MYCARD_REQUEST_CODE, Activity.RESULT_OK, KEY + paid);
        assertEquals("InAppFinishedMyCard(" + paid + ")", last("InAppFinishedMyCard"));
        // Here returnCode arrives as the string "-5", yet the callback must report it as the int
        // -5, followed by the message.
        Host.result(Engine.MYCARD_REQUEST_CODE, Activity.RESULT_OK, KEY + "{\"returnCode\":\"-5\",\"payResult\":3,\"returnMsg\":\"denied\"}");
        assertEquals("InAppErrorMyCard(-5, denied)", last("InAppErrorMyCard"));
        Host.result(Engine.MYCARD_REQUEST_CODE, Activity.RESULT_CANCELED);
        assertEquals("InAppErroredMyCard()", last("InAppErroredMyCard"));
        // Clearing the log first lets the last assert prove two things: a request code one above
        // MyCard's gives no callback, and an unparsable reply gives none either.
        Engine.calls.clear();
        Host.result(Engine.MYCARD_REQUEST_CODE + 1, Activity.RESULT_OK, KEY + paid);
        Host.result(Engine.MYCARD_REQUEST_CODE, Activity.RESULT_OK, KEY + "not json");
        assertEquals(0, Engine.calls.size());
    }
}
