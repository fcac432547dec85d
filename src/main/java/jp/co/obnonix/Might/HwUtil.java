/*
 * Fetches the HMS push token on a background thread and keeps it in a static field shared by every
 * instance. getToken returns "" until a fetch succeeds or setToken stores a value.
 */
package jp.co.obnonix.Might;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

public class HwUtil {
    private static final String TAG = "Might.HuaWeiUtil";

    /**
     * Static, so a token fetched or set through one instance is seen by all of them.
     */
    private static String huaweiToken = "";

    /**
     * Obtain device token asynchronously.
     */
    public void requestHuaWeiInstanceId(final MightActivity activity) {
        // Create a thread.
        Log.i(TAG, "request huawei token start");
        // getToken blocks while it waits for the service, so it runs off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Obtain the app ID from the agconnect-services.json file.
                    String appId = AGConnectInstance.getInstance().getOptions().getString("appid");
                    // Set tokenScope to HCM for device tokens.
                    String tokenScope = "HCM";
                    String token = HmsInstanceId.getInstance(activity).getToken(appId, tokenScope);
                    Log.i(TAG, "get huawei token");
                    // Check whether the token is empty.
                    if (!TextUtils.isEmpty(token)) {
                        huaweiToken = token;
                    }
                } catch (ApiException e) {
                    Log.e(TAG, "get huawei token failed, " + e);
                }
            }
        }.start();
    }

    public void setToken(String token) {
        // Overwrites the token unconditionally, including with an empty string.
        huaweiToken = token;
    }

    public String getToken() {
        return huaweiToken;
    }
}
