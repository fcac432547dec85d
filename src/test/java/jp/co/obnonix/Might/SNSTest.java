/*
 * Checks the Twitter and Facebook bridges of SNSJni: sign-in, the ids they report, sign-out, the
 * Twitter composer and the Facebook image share. Host.screen plays sign-in and share screens: it
 * builds the last screen started for a result and hands that screen's result code and intent back
 * to the game. Host.result delivers hand-made outcomes instead, such as a cancel or an error
 * extra.
 */
package jp.co.obnonix.Might;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Test;

import java.util.Date;

import standin.engine.Host;

public class SNSTest extends GameTest {
    /**
     * This is the request code the Facebook SDK gives share results, so Host.result can deliver a
     * share outcome as if it came from the share screen.
     */
    private static final int SHARE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

    @Test
    public void twitterSignInIdAndSignOut() throws Throwable {
        assertEquals("", play("SNSJni.SNSController_Twitter_GetId"));
        // While signed out, Login answers false, and a cancelled result on the Twitter auth
        // request code leaves the id empty.
        assertEquals(false, play("SNSJni.SNSController_Twitter_Login 0"));
        Host.result(TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE, Activity.RESULT_CANCELED);
        assertEquals("", play("SNSJni.SNSController_Twitter_GetId"));
        play("SNSJni.SNSController_Twitter_Login 0");
        // Once the sign-in screen answers, the id reads 1000001 and Login answers true; Logout
        // empties the id again.
        Host.screen();
        assertEquals("1000001", play("SNSJni.SNSController_Twitter_GetId"));
        assertEquals(true, play("SNSJni.SNSController_Twitter_Login 0"));
        play("SNSJni.SNSController_Logout");
        assertEquals("", play("SNSJni.SNSController_Twitter_GetId"));
    }

    @Test
    public void composerSignsInFirstAndKeepsTheText() throws Throwable {
        // Composing while signed out must first open the OAuth screen. Only after that screen
        // answers does the composer start, with the second argument as its text and the signed-in
        // user id.
        play("SNSJni.SNSController_Twitter_Composer \"first text\" \"Playing Might\"");
        assertEquals(OAuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Host.screen();
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("Playing Might", composer.getStringExtra(ComposerActivity.EXTRA_TEXT));
        assertEquals(1000001L, composer.getLongExtra(ComposerActivity.EXTRA_USER_ID, 0));
    }

    @Test
    public void facebookSignInAndId() throws Throwable {
        play("SNSJni.SNSController_Facebook_Login");
        assertEquals("", play("SNSJni.SNSController_Facebook_GetId"));
        Host.screen();
        assertEquals(FacebookActivity.USER_ID, play("SNSJni.SNSController_Facebook_GetId"));
        // An access token that expired one millisecond ago must make the id read empty again.
        AccessToken.setCurrentAccessToken(new AccessToken("42", new Date(System.currentTimeMillis() - 1)));
        assertEquals("", play("SNSJni.SNSController_Facebook_GetId"));
    }

    @Test
    public void facebookShareOfTheImageReportsItsOutcome() throws Throwable {
        play("SNSJni.SNSController_Facebook_Composer");
        // The share screen must be started for a result, with a 64x64 image size in its extras.
        assertEquals("64x64", shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("photo_size"));
        Host.screen();
        // Running the share screen reports success. A cancelled share result reports cancel, and
        // an OK result with an error extra reports failure.
        assertEquals("FacebookUploadSuccess()", last("FacebookUpload"));
        play("SNSJni.SNSController_Facebook_Composer");
        Host.result(SHARE, Activity.RESULT_CANCELED);
        assertEquals("FacebookUploadCancel()", last("FacebookUpload"));
        play("SNSJni.SNSController_Facebook_Composer");
        Host.result(SHARE, Activity.RESULT_OK, "error=denied");
        assertEquals("FacebookUploadFailure()", last("FacebookUpload"));
    }
}
