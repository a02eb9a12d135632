// Stand-in for Google's User Messaging Platform: the parameters of a consent update.
package com.google.android.ump;

public class ConsentRequestParameters {
    ConsentDebugSettings debugSettings;

    public static class Builder {
        private final ConsentRequestParameters params = new ConsentRequestParameters();

        /**
         * The flag is ignored here, unlike the real library.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            params.debugSettings = debugSettings;
            return this;
        }

        public ConsentRequestParameters build() {
            return params;
        }
    }
}
