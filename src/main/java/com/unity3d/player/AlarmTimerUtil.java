/*
 * Schedules and cancels alarms that start a service through a PendingIntent identified by an
 * action string and an integer index. setAlarmTimer copies each map entry into the intent extras
 * and registers a wakeup alarm at an absolute wall-clock time in milliseconds; cancelAlarmTimer
 * rebuilds an intent with the same action and index to remove it.
 */
package com.unity3d.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.Serializable;
import java.util.Map;

public class AlarmTimerUtil {
    public static void setAlarmTimer(Context context, int index, long timeStamp, String Plugin_Action, Map<String, Serializable> data)
    {
        Intent _intent = new Intent();
        _intent.setAction(Plugin_Action);
        if (data != null)
        {
            for (String key : data.keySet())
            {
                _intent.putExtra(key, data.get(key));
            }
        }

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same action and index, so
        // rescheduling index 3 replaces its old extras instead of keeping them.
        PendingIntent _pendingIntent = PendingIntent.getService(context, index, _intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager _am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 23 the exact alarm may also fire in idle mode; older devices register an alarm
        // clock entry instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            _am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeStamp, _pendingIntent);
        }
        else
        {
            _am.setAlarmClock(new AlarmManager.AlarmClockInfo(timeStamp, _pendingIntent), _pendingIntent);
        }
    }

    public static void cancelAlarmTimer(Context context, String Plugin_Action, int index) {
        Intent _intent = new Intent();
        _intent.setAction(Plugin_Action);
        // Extras take no part in PendingIntent matching, so this intent without data still matches
        // the one made by setAlarmTimer.
        PendingIntent _pendingintent = PendingIntent.getService(context, index, _intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager _alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (_pendingintent != null) {
            _alarm.cancel(_pendingintent);
        }
    }
}
