/* Stand-in for Twitter Kit (not served here; a sign-in service): only the members the project calls. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Opens the sign-in screen; its result, handed to onActivityResult, answers the callback: a result
 * OK carrying the user's id and name signs in, anything else fails.
 */
public class TwitterAuthClient {
    private Callback<TwitterSession> pending;

    /**
     * Unlike Twitter Kit, this stub checks for no null activity or callback and tries no Twitter
     * app sign-in first; a second call simply replaces the pending callback.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        Intent intent = new Intent(activity, OAuthActivity.class)
                .putExtra("consumer_key", TwitterCore.getInstance().getAuthConfig().getConsumerKey());
        activity.startActivityForResult(intent, TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE);
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user_id") && data.hasExtra("screen_name")) {
            callback.success(new Result<>(new TwitterSession(data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"))));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
