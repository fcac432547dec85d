/* Stand-in for the Facebook SDK (its sign-in and sharing need Facebook's servers and app; a sign-in service): only the members the project calls. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
