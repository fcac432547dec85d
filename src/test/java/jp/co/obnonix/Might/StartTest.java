/*
 * Checks what the activity sets up on start, and a few utility calls. On start it checks the view,
 * the bridges' references to the activity, the single library load, and the result chain that
 * routes each request code to its bridge. It also checks that one receiver is removed on destroy,
 * plus the clipboard, package checks, total memory, and the EditTextDialog's length limit, ways to
 * end, and input types.
 */
package jp.co.obnonix.Might;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;

import standin.engine.Engine;
import standin.engine.Host;

public class StartTest extends GameTest {
    @Test
    public void startJoinsViewBridgesAndResultChain() throws Throwable {
        // The layout's first child must be the game view, and every bridge must hold this same
        // activity.
        assertTrue(activity.layout().getChildAt(0) instanceof MightView);
        assertSame(activity, MightActivity.GetCurrentActivity());
        assertSame(activity, HuaWeiJni.m_activity);
        assertSame(activity, IAPBCJni.m_activity);
        assertSame(activity, MyCardJni.GetActivity());
        assertSame(activity, SNSJni.m_activity);
        // The Jni static initializer must have run exactly once, even with several bridges set up.
        assertEquals(1, Engine.libraryLoads);

        // Each request code must reach its own handler. Code 100501 with an int returnCode of 0
        // reaches InAppSetUpFinished, the MyCard code with result 0 reaches InAppErroredMyCard,
        // and the Twitter sign-in result sets the id.
        Host.result(100501, 0, "returnCode=0");
        assertEquals("InAppSetUpFinished()", last("InAppSetUp"));
        Host.result(Engine.MYCARD_REQUEST_CODE, 0);
        assertEquals("InAppErroredMyCard()", last("InAppErroredMyCard"));
        play("SNSJni.SNSController_Twitter_Login 0");
        Host.screen();
        assertEquals("1000001", play("SNSJni.SNSController_Twitter_GetId"));

        // Counting receivers before and after destroy proves that exactly one registered receiver
        // is unregistered.
        int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
        game.pause().stop().destroy();
        assertEquals(receivers - 1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void copiesToClipboard() throws Throwable {
        play("activity.copyToClipBoard \"code 1234\"");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void checksInstalledPackages() throws Throwable {
        PackageInfo info = new PackageInfo();
        info.packageName = "jp.co.example.other";
        shadowOf(activity.getPackageManager()).installPackage(info);
        // GB_Check answers true only for a package installed on the shadow package manager.
        assertEquals(true, play("MightActivity.GB_Check jp.co.example.other"));
        assertEquals(false, play("MightActivity.GB_Check jp.co.example.missing"));
    }

    @Test
    public void reportsTotalMemory() throws Throwable {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3 << 30 is 3221225472 bytes, and it must come back unchanged as a long.
        info.totalMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(3L << 30, play("SNSJni.SNSController_GetTotalMemory"));
    }

    @Test
    public void editTextDialogEndsByDoneAndBack() {
        EditTextDialog dialog = new EditTextDialog(activity);
        EditTextDialog.Parameter p = new EditTextDialog.Parameter();
        // With maxLength 8, the 15-character entry "a long new name" reads back as its first 8
        // characters, "a long n".
        p.maxLength = 8;
        p.text = "name";
        dialog.setParameter(p);
        int[] ended = {0};
        dialog.setOnEditEndListener(() -> ended[0]++);
        dialog.show();
        assertEquals("name", dialog.getText());
        dialog.editText.setText("a long new name");
        // The Done action ends the edit once. Host.idle runs what is queued on the main looper
        // before the listener count is read.
        dialog.onEditorAction(dialog.editText, EditorInfo.IME_ACTION_DONE, null);
        Host.idle();
        assertEquals(1, ended[0]);
        assertEquals("a long n", dialog.getText());

        dialog.show();
        // The back key, seen before the input method, ends the edit a second time and closes the
        // dialog.
        dialog.editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertEquals(2, ended[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editTextDialogNumpadWinsOverPassword() {
        EditTextDialog dialog = new EditTextDialog(activity);
        EditTextDialog.Parameter p = new EditTextDialog.Parameter();
        p.text = "";
        p.flag = EditTextDialog.Parameter.PASSWORD;
        dialog.setParameter(p);
        dialog.show();
        // With only PASSWORD set, the input is masked text. Adding NUMPAD and showing again gives
        // a phone keypad with no password mask.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, dialog.editText.getInputType());
        assertTrue(dialog.editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        p.flag |= EditTextDialog.Parameter.NUMPAD;
        dialog.show();
        assertEquals(InputType.TYPE_CLASS_PHONE, dialog.editText.getInputType());
        assertFalse(dialog.editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
