/*
 * Schedules, cancels and shows simple local notifications. Add stores text extras in a broadcast
 * intent with action UNITY_NOTIFICATOR and sets a one-shot wakeup alarm; onReceive turns the
 * delivered extras into a notification that opens UnityPlayerProxyActivity. Remove cancels a
 * pending alarm by keyid and Clear removes every notification the app shows, and all three static
 * methods take their context from UnityPlayer.currentActivity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Calendar;

public class LocalNotification extends BroadcastReceiver
{
    public static void Add(String appname, String title, String content, int time, String type, int keyid)
    {
        Intent _intent = new Intent("UNITY_NOTIFICATOR");

        _intent.putExtra("appname", appname);
        _intent.putExtra("title", title);
        _intent.putExtra("content", content);
        _intent.putExtra("typeString", type);

        Activity activity = UnityPlayer.currentActivity;
        // keyid is the request code, so a second Add with the same keyid updates the existing
        // PendingIntent's extras and the new alarm replaces the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, keyid, _intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Calendar c = Calendar.getInstance();
        // time is a delay in seconds; time 60 at 12:00:00 schedules the alarm for 12:01:00.
        c.add(Calendar.SECOND, time);
        long millis = c.getTimeInMillis();
        AlarmManager _am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        // Plain set lets the system batch delivery on newer releases, so the alarm may fire
        // somewhat later.
        _am.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
    }

    public static void Remove(int keyid)
    {
        Activity activity = UnityPlayer.currentActivity;

        Intent _intent = new Intent("UNITY_NOTIFICATOR");

        // FLAG_NO_CREATE returns null when nothing matches, so Remove does nothing for an unknown
        // keyid.
        PendingIntent _pendingintent = PendingIntent.getBroadcast(activity, keyid, _intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        if (_pendingintent != null) {
            AlarmManager _alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            _alarm.cancel(_pendingintent);
            _pendingintent.cancel();
        }
    }

    public static void Clear()
    {
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Static counter gives each shown notification a new id and request code, so they stack
     * instead of replacing each other; it restarts at 1 with the process.
     */
    private static int notificationId = 1;
    @Override
    public void onReceive(Context context, Intent intent) {
        Class<?> act;

        try {
            // The target activity is loaded by name; if that fails the broadcast is dropped
            // without a notification.
            act = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerProxyActivity");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo ai;

        try {
            ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Bundle bundle = intent.getExtras();

        // 创建一个NotificationManager的引用,创建Nofication。
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle((String) bundle.get("title"));
        builder.setContentText((String) bundle.get("content"));
        // The application's own icon from its ApplicationInfo serves as the small icon.
        builder.setSmallIcon(ai.icon);
        // Vibration pattern: no initial delay, then 300 ms of vibration.
        long[] longs={0,300};
        builder.setVibrate(longs);
        PendingIntent pintent= PendingIntent.getActivity(context, notificationId, new Intent(context, act), PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pintent);
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
        notificationId++;
    }

}
