/*
 * Posts a local notification when a scheduled alarm fires, built from a NotifyObject's title,
 * subtext, content and icon, on a single app channel. Each post gets a new id from a static
 * counter, so notifications stack instead of replacing one another.
 */
package com.unity3d.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationUtil {

    private static final String CHANNEL_ID = "alarm_notify_channel";
    /**
     * Starts at 1 in each process and rises after every post; it also serves as the PendingIntent
     * request code.
     */
    private static int notificationId = 1;

    /**
     * 闹钟到点后显示本地通知，点击打开activityClass，未指定时打开启动页
     */
    public static void notifyByAlarmByReceiver(Context context, NotifyObject notifyObject) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 (API 26); creating a channel whose id already
        // exists does not reset the user's settings for it, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Class activityClass = notifyObject.activityClass != null ? notifyObject.activityClass : LauncherActivity.class;
        // Using the counter as request code gives each notification its own PendingIntent; with a
        // shared code, FLAG_UPDATE_CURRENT would update one intent for all of them.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, new Intent(context, activityClass), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(notifyObject.title)
                .setSubText(notifyObject.subText)
                .setContentText(notifyObject.content)
                .setSmallIcon(notifyObject.icon != 0 ? notifyObject.icon : context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Tagged, so its ids never replace LocalNotification's, which count from 1 too.
        notificationManager.notify(CHANNEL_ID, notificationId, builder.build());
        // The increment follows notify, so the first notification of a process is posted with id
        // 1.
        notificationId++;
    }
}
