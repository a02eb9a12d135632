// Stand-in for Google's User Messaging Platform: debug settings; the debug geography decides whether consent applies.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    int debugGeography;

    public static final class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        private final ConsentDebugSettings settings = new ConsentDebugSettings();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            settings.debugGeography = debugGeography;
            return this;
        }

        /**
         * Drops the id; the real library applies debug settings only to test devices.
         */
        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return settings;
        }
    }
}
