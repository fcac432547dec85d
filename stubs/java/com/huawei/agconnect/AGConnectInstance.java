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

    /** The value at a path such as "client/app_id". */
    public String getString(String path) {
        JSONObject node = options;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1 && node != null; i++) {
            node = node.optJSONObject(keys[i]);
        }
        return node == null ? null : node.optString(keys[keys.length - 1], null);
    }
}
