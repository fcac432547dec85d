/* Stand-in for Twitter Kit (not served here; a sign-in service): only the members the project calls. */
package com.twitter.sdk.android.core;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        TwitterCore.initialize(config);
    }
}
