// Stand-in for the AppLovin SDK (an ad service that is not rebuilt here): initialization reports whether the
// consent dialog applies, which it does until the user's consent is recorded with AppLovinPrivacySettings.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(AppLovinPrivacySettings.hasUserConsent(context)
                ? AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY : AppLovinSdkConfiguration.ConsentDialogState.APPLIES);
        Log.i("stub.applovin", "initializeSdk -> consent dialog " + configuration.getConsentDialogState());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    public void setMediationProvider(String provider) {
        Log.i("stub.applovin", "setMediationProvider " + provider);
    }

    public void setUserIdentifier(String userId) {
        Log.i("stub.applovin", "setUserIdentifier " + userId);
    }
}
