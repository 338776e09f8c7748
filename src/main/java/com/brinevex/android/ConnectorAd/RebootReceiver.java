/*
 * Restarts the StatusHandler service after boot and switches activity-update polling between a
 * 30-second rate and a 3-minute rate. Each speed broadcast requests updates at its rate, records
 * the rate in StatusHandler.pollInterval and sets a wake-up alarm carrying the other action, so
 * the two actions chain each other: NORMAL sets an alarm for 21:00, and LOW sets one for the next
 * 7:00.
 */
package com.brinevex.android.ConnectorAd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.ActivityRecognitionClient;

import java.util.Calendar;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            final Intent i = new Intent(context, StatusHandler.class);
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(i);
            } else {
                context.startService(i);
            }
        } else if ("SPEED_ACTION_NORMAL".equals(intent.getAction())) {
            requestActivityUpdates(context, 30000);
            StatusHandler.pollInterval = 30000;
            final Calendar calendar = Calendar.getInstance();
            // This is today's 21:00, with seconds and milliseconds left as they are now. A time
            // already past makes AlarmManager fire at once.
            calendar.set(Calendar.HOUR_OF_DAY, 21);
            calendar.set(Calendar.MINUTE, 0);
            // 180000 is not 30000, so the 21:00 alarm carries SPEED_ACTION_LOW.
            scheduleSpeedAction(context, calendar.getTimeInMillis(), 180000);
        } else if ("SPEED_ACTION_LOW".equals(intent.getAction())) {
            // Three minutes between updates.
            requestActivityUpdates(context, 180000);
            StatusHandler.pollInterval = 180000;
            final Calendar calendar = Calendar.getInstance();
            // the next 7:00 is tomorrow unless it is still before 7:00 today
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 7) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 7);
            calendar.set(Calendar.MINUTE, 0);
            // 30000 gives the 7:00 alarm SPEED_ACTION_NORMAL.
            scheduleSpeedAction(context, calendar.getTimeInMillis(), 30000);
        }
    }

    /**
     * The action comes from interval: exactly 30000 gives NORMAL, and any other value gives LOW.
     */
    public void scheduleSpeedAction(Context context, long timeToAlarmInMillis, int interval) {
        final Intent i = new Intent(context, RebootReceiver.class);
        i.setAction(interval == 30000 ? "SPEED_ACTION_NORMAL":"SPEED_ACTION_LOW");
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, i, 0);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeToAlarmInMillis, pendingIntent);
    }

    /**
     * time is the detection interval in ms. The results go to the StatusHandler service through a
     * PendingIntent with request code 0.
     */
    public final void requestActivityUpdates(final Context c, final int time) {
        new ActivityRecognitionClient(c).requestActivityUpdates(time, PendingIntent.getService(c, 0,
                new Intent(c, StatusHandler.class), PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
