/* Stand-in for the Facebook SDK (its sign-in and sharing need Facebook's servers and app; a sign-in service): only the members the project calls. */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/** Hands the results of the sign-in and share screens to the callbacks registered for them. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
