// Stand-in for Firebase Cloud Messaging (a push service that is not rebuilt here): the device token is made
// once per install and kept in the app's preferences; topic subscriptions are logged.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("stub.firebase", 0);
        String token = prefs.getString("token", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        Log.i("stub.firebase", "getToken " + token);
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i("stub.firebase", "subscribeToTopic " + topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Log.i("stub.firebase", "unsubscribeFromTopic " + topic);
        return Tasks.forResult(null);
    }
}
