/* Stand-in for Twitter Kit (not served here; a sign-in service): only the members the project calls. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The sign-in screen: it signs in the stand-in's one local account at once. */
public class OAuthActivity extends Activity {
    public static final long USER_ID = 1000001L;
    public static final String SCREEN_NAME = "standin_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns one fixed account at once with no web sign-in, unlike Twitter Kit's sign-in
        // flow.
        setResult(RESULT_OK, new Intent().putExtra("user_id", USER_ID).putExtra("screen_name", SCREEN_NAME));
        finish();
    }
}
