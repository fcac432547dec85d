/* Stand-in for the HMS SDK (not served here): only the members the project calls. */
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;

public class IapClientHelper {
    /** The return code that a store screen put in its result; a failure when there is none. */
    public static int parseRespCodeFromIntent(Intent data) {
        if (data == null) {
            return OrderStatusCode.ORDER_STATE_FAILED;
        }
        return data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED);
    }
}
