// Stand-in for Firebase Cloud Messaging: the service a delivered message is handed to (onMessageReceived).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
        Log.i("stub.firebase", "onMessageReceived from " + message.getFrom());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
