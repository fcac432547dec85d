/* Stand-in for the HMS SDK (not served here): only the members the project calls. */
package com.huawei.agconnect;

import android.app.ActivityThread;
import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's AppGallery Connect options, read from its asset agconnect-services.json the first time
 * they are asked for.
 */
public class AGConnectInstance {
    private static AGConnectInstance instance;

    private final JSONObject options;

    private AGConnectInstance(JSONObject options) {
        this.options = options;
    }

    public static synchronized AGConnectInstance getInstance() {
        if (instance == null) {
            initialize(ActivityThread.currentApplication());
        }
        return instance;
    }

    private static void initialize(Context context) {
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            instance = new AGConnectInstance(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (Exception e) {
            throw new IllegalStateException("agconnect-services.json unreadable", e);
        }
    }

    public AGConnectInstance getOptions() {
        return this;
    }

    /**
     * This stub reads only a top-level key of the JSON, while the AppGallery Connect options
     * resolve slash-separated paths such as client/app_id into nested objects.
     */
    public String getString(String key) {
        return options.optString(key, null);
    }
}
