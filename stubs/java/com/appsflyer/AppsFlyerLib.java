/* Stand-in for the AppsFlyer SDK (it works only against its own servers): only the members the project calls. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Logs each event it is given. */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + eventValues);
    }
}
