/* Stand-in for the HMS SDK (not served here): only the members the project calls. */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

import java.util.UUID;

/** This installation's push token for an app id, made once and kept in the app's preferences. */
public class HmsInstanceId {
    private final SharedPreferences preferences;

    private HmsInstanceId(Context context) {
        preferences = context.getSharedPreferences("hms_instance_id", Context.MODE_PRIVATE);
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public synchronized String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(scope)) {
            throw new ApiException(new Status(907135000, "arguments invalid", null));
        }
        String key = appId + "/" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            // In this stub the token is random and made on the device, while the HMS SDK gets the
            // token from its push server over the network.
            token = "IQAAAA" + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(key, token).apply();
        }
        return token;
    }
}
