/* Stand-in for Twitter Kit (not served here; a sign-in service): only the members the project calls. */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** The request code the sign-in screen answers under. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;

    /**
     * This stub drops the secret and accepts nulls, while Twitter Kit keeps the secret and throws
     * on a null key or secret.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }
}
