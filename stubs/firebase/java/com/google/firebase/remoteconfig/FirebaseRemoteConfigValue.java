// Stand-in for Firebase Remote Config: one value, kept as a string.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }

    public boolean asBoolean() {
        return Boolean.parseBoolean(value);
    }
}
