/* Stand-in for the HMS SDK (not served here): only the members the project calls. */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.iap.entity.OrderStatusCode;

/** The store's sign-in and payment screen: it answers at once, as IapClient decides. */
public class IapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = IapClient.answer(getIntent());
        int code = result.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED);
        setResult(code == OrderStatusCode.ORDER_STATE_SUCCESS ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
