/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications that open the app's
 * launcher activity. onMessageReceived only logs data payloads. For a notification payload it
 * hands the title, body and image URL to sendNotification on the main looper, posting there when
 * it is called from another thread. sendNotification builds into the shared mNotificationBuilder
 * field and makes sure the "fcm_default_channel" channel exists. It then hands the image to Glide,
 * whose callbacks finish and post the notification with id 0, so every message replaces the
 * previous notification instead of stacking.
 */
package com.peltetra.framework;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class FcmService extends FirebaseMessagingService {

    /**
     * An instance field, but it always holds the simple class name "FcmService" and is used only
     * as the log tag.
     */
    private  final  String TAG = FcmService.class.getSimpleName();
    /**
     * Static, so a listener set through setfPush is shared by every service instance and does not
     * depend on any single one.
     */
    private static InterfacePush fPush;
    /**
     * Carries the builder from sendNotification to the Glide callbacks, which run later and read
     * it to post; each call to sendNotification replaces it.
     */
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * Only writes the static field, so it can be called before any service instance exists.
     */
    public static void setfPush(InterfacePush fPush) {
        Log.d("FcmService", "setfPush: invoke");
        FcmService.fPush = fPush;
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        Log.d(TAG, "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() != 0) {
            // The data map is only logged; nothing below acts on it.
            Log.d(TAG, "onMessageReceived: data:" + message.getData().toString());

        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d(TAG, "onMessageReceived: " + message.getNotification().toString());
            Log.d(TAG, Thread.currentThread().getName());
            // Captured as final so the Runnable below can still read it after this method returns.
            final RemoteMessage.Notification notification = message.getNotification();
            try {
                // FirebaseMessagingService delivers messages on a worker thread, so the build is
                // posted to the main looper; on the main thread it runs inline. The outer try only
                // covers the posting, and the posted Runnable catches its own exceptions.
                if (!isMainThread()){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendNotification(notification.getTitle(),notification.getBody(),notification.getImageUrl());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }else {
                    sendNotification(notification.getTitle(),notification.getBody(),notification.getImageUrl());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }
    }

    private void sendNotification(String title, String body, @Nullable Uri imageUrl){
        try {
            // Builds an explicit intent to the package's launcher activity by resolving its class
            // name and loading that class; if the lookup or class load throws, the outer catch
            // ends the method and no notification is shown.
            Intent intent = new Intent(this, Class.forName(getLauncherActivityNameByPackageName(getApplicationContext(), getPackageName())));
            // Repeats the lookup and class load only to log the resolved class.
            Log.d(TAG, "sendNotification: className:" + Class.forName(getLauncherActivityNameByPackageName(getApplicationContext(), getPackageName())));

            if (imageUrl != null){
                Log.d(TAG, "sendNotification: imageUrl:" + imageUrl.toString());
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every message;
            // FLAG_IMMUTABLE is required when targeting Android 12 or later.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0 /* Request code */, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);




            // This channel id matches the channel created below on API 26 and later.
            mNotificationBuilder = new NotificationCompat.Builder(this, "fcm_default_channel")
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            // Takes the first small icon found in this order: drawable notification_icon, drawable
            // icon, mipmap ic_launcher, drawable ic_launcher; getIdentifier returns 0 for a name
            // that does not exist.
            if (getResources().getIdentifier("notification_icon", "drawable", getPackageName()) != 0){
                mNotificationBuilder.setSmallIcon(getResources().getIdentifier("notification_icon", "drawable", getPackageName()));
            }else if (getResources().getIdentifier("icon", "drawable", getPackageName()) != 0){
                mNotificationBuilder.setSmallIcon(getResources().getIdentifier("icon", "drawable", getPackageName()));
            }else if (getResources().getIdentifier("ic_launcher", "mipmap", getPackageName()) != 0){
                mNotificationBuilder.setSmallIcon(getResources().getIdentifier("ic_launcher", "mipmap", getPackageName()));
            }else if (getResources().getIdentifier("ic_launcher", "drawable", getPackageName()) != 0){
                mNotificationBuilder.setSmallIcon(getResources().getIdentifier("ic_launcher", "drawable", getPackageName()));
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second one, so doing
                // it on every message still leaves a single channel.
                NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    mNotificationBuilder.setChannelId("fcm_default_channel");

                }

            }
            // The notification is posted only from the Glide callbacks, so it appears only after
            // the image load ends; a null imageUrl makes Glide report a load failure, which posts
            // the plain notification.
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            Log.d(TAG, "<onResourceReady>");
                            try {
                                // The bitmap still shows even though it is set after
                                // setCustomContentView, because the builder keeps this same
                                // RemoteViews object and the image action is recorded before
                                // build() runs.
                                RemoteViews customView = new RemoteViews(getApplicationContext().getPackageName(), com.peltetra.framework.firebase.R.layout.notify_collapse);
                                mNotificationBuilder.setCustomContentView(customView);
                                customView.setImageViewBitmap(com.peltetra.framework.firebase.R.id.notification_image, bitmap);
                                // Id 0 with no tag means each posted notification replaces the one
                                // before it.
                                notificationManager.notify(0, mNotificationBuilder.build());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            Log.d(TAG, "<onLoadCleared>");
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Log.d(TAG, "onLoadFailed: 图片加载失败");
                            // On failure the builder is posted without the custom view, so only
                            // the title, body and icon show.
                            notificationManager.notify(0, mNotificationBuilder.build());
                        }

                    });


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isMainThread(){
        // Compares the id of the main looper's thread with the id of the calling thread.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Resolves the activities in the given package that handle MAIN with LAUNCHER and returns the
     * first match's class name. With an empty result list, next() throws NoSuchElementException,
     * and sendNotification's catch absorbs it.
     */
    private String getLauncherActivityNameByPackageName(Context context, String packageName){
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageName);

        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        ResolveInfo resolveinfo = resolveInfoList.iterator().next();
        if (resolveinfo != null) {
            return resolveinfo.activityInfo.name;
        }
        return null;

    }


}
