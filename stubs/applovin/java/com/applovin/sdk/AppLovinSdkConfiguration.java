// Stand-in for the AppLovin SDK: what initialization reports (country and consent dialog state).
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    private final ConsentDialogState consentDialogState;

    public enum ConsentDialogState {
        UNKNOWN, APPLIES, DOES_NOT_APPLY
    }

    AppLovinSdkConfiguration(ConsentDialogState consentDialogState) {
        this.consentDialogState = consentDialogState;
    }

    public ConsentDialogState getConsentDialogState() {
        return consentDialogState;
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
