/* Stand-in for Twitter Kit (not served here; a sign-in service): only the members the project calls. */
package com.twitter.sdk.android.core;

public class DefaultLogger {
    /**
     * This stub ignores the level and logs nothing, unlike the Twitter Kit logger, which writes to
     * Logcat at or above that level.
     */
    public DefaultLogger(int logLevel) {
    }
}
