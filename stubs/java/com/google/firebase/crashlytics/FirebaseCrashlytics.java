/* Stand-in for Firebase (its SDK works only against its own servers): only the members the project calls. */
package com.google.firebase.crashlytics;

import android.util.Log;

/** Logs the user id and the lines it is given. */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        Log.i("Crashlytics", "setUserId " + identifier);
    }

    public void log(String message) {
        Log.i("Crashlytics", "log " + message);
    }
}
