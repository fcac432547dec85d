/* Stand-in for Twitter Kit (not served here; a sign-in service): only the members the project calls. */
package com.twitter.sdk.android.core;

/** Holds the session manager; Twitter.initialize must come first. */
public class TwitterCore {
    private static TwitterCore instance;

    private final TwitterConfig config;
    /**
     * Sessions live only in memory here and are lost with the process, while Twitter Kit persists
     * the active session across restarts.
     */
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    private TwitterCore(TwitterConfig config) {
        this.config = config;
    }

    static synchronized void initialize(TwitterConfig config) {
        if (instance == null) {
            instance = new TwitterCore(config);
        }
    }

    public static TwitterCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return config.authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
