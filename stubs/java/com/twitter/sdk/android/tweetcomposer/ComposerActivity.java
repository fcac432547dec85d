/* Stand-in for Twitter Kit (not served here; a sign-in service): only the members the project calls. */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterSession;

/** The tweet composer screen: shows the text it was given. */
public class ComposerActivity extends Activity {
    public static final String EXTRA_TEXT = "EXTRA_TEXT";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only shows the text, while Twitter Kit's composer lets the user edit and post the tweet.
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_TEXT));
        setContentView(text);
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null) {
                throw new IllegalArgumentException("TwitterSession must not be null");
            }
            this.session = session;
            return this;
        }

        /**
         * The image is dropped here, while Twitter Kit's builder passes it on to the composer.
         */
        public Builder image(Uri imageUri) {
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession");
            }
            return new Intent(context, ComposerActivity.class).putExtra(EXTRA_USER_ID, session.getUserId())
                    .putExtra(EXTRA_TEXT, text);
        }
    }
}
