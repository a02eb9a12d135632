/*
 * Starts the host and checks that sdkcmd_startpush answers with the Firebase token. It then plays
 * two push messages and reads the notification each one posts, through Robolectric's
 * NotificationManager shadow.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.LauncherActivity;
import com.unity3d.player.UnityHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: the push token reaches the game on sdkcmd_startpush; an FCM message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenAndMessageNotifications() throws Exception {
        UnityHost.start(true, true);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The startpush reply is read at the index where the message list ended before, so earlier
        // messages do not matter.
        int before = UnityHost.messages.size();
        UnityHost.play("sdkcmd_startpush");
        assertEquals("{\"cmd\":\"sdkcmd_startpush\",\"code\":\"0\",\"info\":\"{\\\"googlePushToken\\\":\\\"" + token + "\\\"}\"}",
                UnityHost.messages.get(before));

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A push line gives the title and the text separated by |; a third part, used below, is an
        // image uri.
        UnityHost.play("push Hi|There");
        // Both pushes post notification id 0, so the second replaces the first.
        Notification plain = shadowOf(nm).getNotification(0);
        assertEquals("Hi", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("There", plain.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens LauncherActivity, and its intent does not set
        // FLAG_ACTIVITY_MULTIPLE_TASK.
        assertEquals(LauncherActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(0, shadowOf(plain.contentIntent).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Without an image, no custom view is set.
        assertNull(plain.contentView);

        // With an image the message shows it in the notify_collapse view.
        File png = File.createTempFile("push", ".png");
        // A 4 by 4 bitmap saved as PNG to a temp file gives the push a real image file to load.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        UnityHost.play("push Sale|Now|" + Uri.fromFile(png));
        Notification image = shadowOf(nm).getNotification(0);
        // The image view may arrive later, so the check polls up to 100 times, 50 ms apart (about
        // five seconds), settling the host each time.
        for (int i = 0; i < 100 && image.contentView == null; i++) {
            Thread.sleep(50);
            UnityHost.settle();
            image = shadowOf(nm).getNotification(0);
        }
        assertEquals("Sale", image.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(image.contentView);
        // The view uses the notify_collapse layout from the firebase module's resources.
        assertEquals(com.peltetra.framework.firebase.R.layout.notify_collapse, image.contentView.getLayoutId());
    }
}
