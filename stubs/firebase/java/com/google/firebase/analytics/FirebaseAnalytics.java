// Stand-in for Firebase Analytics (an analytics service that is not rebuilt here): it logs each event with its
// parameters and the consent last set.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * Events are only written to the log and never sent, and any event name passes, while Firebase
 * Analytics rejects event names that break its naming rules.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    public static final class Event {
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String PURCHASE = "purchase";
        public static final String SIGN_UP = "sign_up";
    }

    public enum ConsentType {
        ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(text.length() == 0 ? "" : ", ").append(key).append('=').append(params.get(key));
            }
        }
        Log.i("stub.firebase", "logEvent " + name + " {" + text + "} consent " + consent);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
        Log.i("stub.firebase", "setConsent " + consent);
    }
}
