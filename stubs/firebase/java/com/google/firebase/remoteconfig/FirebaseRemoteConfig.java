// Stand-in for Firebase Remote Config (a config service that is not rebuilt here): there is no server, so it
// serves the defaults set with setDefaultsAsync (none until then) and every fetch succeeds with nothing new.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i("stub.firebase", "remote config setConfigSettingsAsync");
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Log.i("stub.firebase", "remote config setDefaultsAsync " + defaults);
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), new FirebaseRemoteConfigValue(String.valueOf(entry.getValue())));
        }
        return Tasks.forResult(null);
    }

    // Nothing is fetched, so no new values are activated: the task succeeds with false.
    public Task<Boolean> fetchAndActivate() {
        Log.i("stub.firebase", "remote config fetchAndActivate");
        return Tasks.forResult(false);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(values);
    }
}
