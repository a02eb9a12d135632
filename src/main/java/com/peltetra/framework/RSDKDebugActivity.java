/*
 * Shows a debug screen with no title bar that starts a simulated flow chosen by the "type" intent
 * extra: "login" hands the activity to DebugWrapper's login, and "pay" hands it to IAPDebug's pay.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.annotation.Nullable;

public class RSDKDebugActivity extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        // A missing "type" extra makes this string switch throw NullPointerException. Any other
        // unmatched value leaves the activity open with nothing started.
        switch (type){
            case "login":
                DebugWrapper.getInstance().login(this);
                break;
            case "pay":
                IAPDebug.getInstance().pay(this);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("RSDKDebugActivity", "============ onDestroy ===========");
    }
}
