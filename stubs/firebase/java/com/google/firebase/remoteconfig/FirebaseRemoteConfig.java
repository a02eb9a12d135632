// Stand-in for Firebase Remote Config (a config service that is not rebuilt here): there is no server, so a fetch
// brings the values of the data file remote_config.json (stubs/firebase) and activates them.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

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

    // The values come from the class path resource remote_config.json beside this class.
    public Task<Boolean> fetchAndActivate() {
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("remote_config.json")) {
            JSONObject fetched = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> keys = fetched.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, new FirebaseRemoteConfigValue(fetched.getString(key)));
            }
        } catch (Exception e) {
            Log.i("stub.firebase", "remote config fetch failed: " + e);
            return Tasks.forException(e);
        }
        Log.i("stub.firebase", "remote config fetchAndActivate -> " + values.keySet());
        return Tasks.forResult(true);
    }

    public Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(values);
    }
}
