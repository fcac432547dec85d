/* Stand-in for the Facebook SDK (its sign-in and sharing need Facebook's servers and app; a sign-in service): only the members the project calls. */
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final Date expires;

    public AccessToken(String userId, Date expires) {
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
