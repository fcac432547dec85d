/* Stand-in for Twitter Kit (not served here; a sign-in service): only the members the project calls. */
package com.twitter.sdk.android.core;

/** Keeps the active session. */
public class SessionManager<T> {
    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null!");
        }
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        activeSession = null;
    }
}
