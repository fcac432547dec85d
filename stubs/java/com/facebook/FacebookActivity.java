/* Stand-in for the Facebook SDK (its sign-in and sharing need Facebook's servers and app; a sign-in service): only the members the project calls. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * The sign-in and share screen: it signs in the stand-in's one local account for an hour, and
 * posts what it is given, at once.
 */
public class FacebookActivity extends Activity {
    public static final String USER_ID = "100000000000001";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if ("login".equals(getIntent().getAction())) {
            result.putExtra("access_token", UUID.randomUUID().toString()).putExtra("user_id", USER_ID)
                    .putExtra("expires", System.currentTimeMillis() + 3600000L);
        } else {
            result.putExtra("post_id", USER_ID + "_" + System.currentTimeMillis());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
