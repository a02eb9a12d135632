// Stand-in for the Facebook SDK's App Links reader (a sign-in service that is not rebuilt here).
package com.facebook.bolts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class AppLinks {
    public static Bundle getAppLinkData(Intent intent) {
        Bundle data = intent.getBundleExtra("al_applink_data");
        Log.i("stub.facebook", "getAppLinkData " + data);
        return data;
    }
}
