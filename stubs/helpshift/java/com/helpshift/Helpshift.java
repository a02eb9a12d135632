// Stand-in for the Helpshift support SDK (a support service that is not rebuilt here): it logs the install.
package com.helpshift;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class Helpshift {
    public static void install(Application application, String platformId, String domain, Map<String, Object> config) {
        Log.i("stub.helpshift", "install " + application.getPackageName() + " appId=" + platformId + " domain=" + domain + " config=" + config);
    }
}
