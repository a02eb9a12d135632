// Stand-in for Google's User Messaging Platform (a consent service that is not rebuilt here): the consent status
// is UNKNOWN until an update; an update asks for consent (REQUIRED, with a form) only when the player is in the EEA
// (as the host's network places them) or the debug geography is EEA, else NOT_REQUIRED without a form. The state is
// kept in the app's preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ConsentInformation {
    private final SharedPreferences prefs;
    /** Whether the player's network places them in the EEA; set by the host. */
    public static boolean playerInEea;

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("stub.ump", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return prefs.getInt("status", ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return prefs.getBoolean("form", false);
    }

    public boolean canRequestAds() {
        return getConsentStatus() == ConsentStatus.OBTAINED || getConsentStatus() == ConsentStatus.NOT_REQUIRED;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        boolean eea = playerInEea || params.debugSettings != null && params.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        int status = !eea ? ConsentStatus.NOT_REQUIRED
                : getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        prefs.edit().putInt("status", status).putBoolean("form", eea).apply();
        Log.i("stub.ump", "requestConsentInfoUpdate eea=" + eea + " -> status " + status + ", form " + eea);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onSuccess.onConsentInfoUpdateSuccess();
            }
        });
    }

    void recordConsent() {
        Log.i("stub.ump", "consent form shown, consent obtained");
        prefs.edit().putInt("status", ConsentStatus.OBTAINED).apply();
    }
}
