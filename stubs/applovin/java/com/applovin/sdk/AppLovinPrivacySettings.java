// Stand-in for the AppLovin SDK: keeps the user's consent in the app's preferences.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i("stub.applovin", "setHasUserConsent " + hasUserConsent);
        context.getSharedPreferences("stub.applovin", Context.MODE_PRIVATE).edit().putBoolean("consent", hasUserConsent).apply();
    }

    static boolean hasUserConsent(Context context) {
        return context.getSharedPreferences("stub.applovin", Context.MODE_PRIVATE).getBoolean("consent", false);
    }
}
