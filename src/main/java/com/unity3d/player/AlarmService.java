/*
 * Started service that takes the "KEY_NOTIFY" string extra of its start intent, rebuilds a
 * NotifyObject from it and hands it, with this service as context, to
 * NotificationUtil.notifyByAlarmByReceiver; a missing intent or blank extra skips the work.
 */
package com.unity3d.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;

public class AlarmService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is only used through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String notifyKey = intent.getStringExtra("KEY_NOTIFY");
        if (notifyKey==null || notifyKey.trim().length()==0) {
            return super.onStartCommand(intent, flags, startId);
        }
       // Deserialization errors are only printed, so a malformed extra yields no notification.
       try {
           NotifyObject notifyObject = NotifyObject.from(notifyKey);
            NotificationUtil.notifyByAlarmByReceiver(this, notifyObject);
        }catch (IOException e){
            e.printStackTrace();
       }catch (ClassNotFoundException e){
            e.printStackTrace();
       }

        return super.onStartCommand(intent, flags, startId);
    }
}
