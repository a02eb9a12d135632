/*
 * Checks local notifications and the alarm notification by reading the notification manager's
 * active list. Local ones are added under an id, replaced when the same id is added again, removed
 * by id, and cleared all at once. The alarm, set with a relative time, only shows once enough
 * waiting has passed. active() turns what is showing into sorted "title | text" strings.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: local notifications (Add, Remove, Clear) and alarm notifications through AlarmService. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void localAndAlarmNotificationsShowAndClear() throws Exception {
        UnityHost.start(true, true);
        // Adding again under a key id shows the latest text.
        UnityHost.play("call LocalNotification.Add Game Old News 5 t 1",
                "call LocalNotification.Add Game Hi There 5 t 1",
                "call LocalNotification.Add Game Bye Later 5 t 2",
                "call LocalNotification.Remove 2",
                "wait 6");
        // Only one notification is left. Id 1 shows its second text, and id 2 was removed before
        // the wait, so it never shows.
        assertEquals("[Hi | There]", active().toString());

        // After 3 of the +5 the alarm has not fired, so only the local notification is active.
        UnityHost.play("call AlarmTimerUtil.setAlarmTimer 7 +5 com.unity3d.player.ALARM_NOTIFY Title|Text", "wait 3");
        assertEquals(1, active().size());
        // Three more brings the total wait to 6, past the alarm's 5.
        UnityHost.play("wait 3");
        // The alarm's notification comes beside the local one, not in its place.
        assertEquals("[Hi | There, Title | Text]", active().toString());

        // Clear also removes the alarm's notification, not just the local ones.
        UnityHost.play("call LocalNotification.Clear");
        assertEquals(0, active().size());
    }

    private static TreeSet<String> active() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A TreeSet sorts the entries, so the order of posting does not matter. Two notifications
        // with the same title and text would count as one.
        TreeSet<String> list = new TreeSet<>();
        for (StatusBarNotification sbn : shadowOf(nm).getActiveNotifications()) {
            Notification n = sbn.getNotification();
            list.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return list;
    }
}
