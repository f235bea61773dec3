/*
 * Turns a scheduled start or stop alarm into a monitoring on or off broadcast, but only on days
 * the user has enabled. onReceive reads today's day of week and loads the per-day flags from
 * Utility. For a start or stop action, it sends the matching WhistleMonitoringService broadcast
 * when today's flag is 1.
 */
package com.lorlavan.fendedor.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorlavan.fendedor.Utility;
import com.lorlavan.fendedor.WhistleMonitoringService;
import com.logger.log.AppLogger;

import java.util.Calendar;

public class AlarmBroadCastReceiver extends BroadcastReceiver {
    public static final String ALARM_ACTION_STOP = "fendedor.alarmboradcast.action.stop";
    public static final String ALARM_ACTION_START = "fendedor.alarmboradcast.action.start";
    private static final String TAG = AlarmBroadCastReceiver.class.getSimpleName();
    private int[] weekdays;

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar cal = Calendar.getInstance();
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        this.weekdays = Utility.getWeekDaysForAlarm(context);
        // Any action other than the two constants falls through both branches and does nothing.
        if (intent.getAction().equals(ALARM_ACTION_START)) {
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one gives
            // indexes 0 to 6. Monday, 2, reads weekdays[1], so the array needs seven entries.
            if (weekdays[weekDay - 1] == 1) {
                AppLogger.d(TAG, "Start Time");
                Intent i = new Intent(WhistleMonitoringService.ALARM_BROADCAST_ON_ACTION);
                context.sendBroadcast(i);
                Log.d("weekday", "no" + Utility.isMyServiceRunning(WhistleMonitoringService.class, context));
            } else {
                Log.d("weekday", "nodone");

            }
        } else if (intent.getAction().equals(ALARM_ACTION_STOP)) {
            if (weekdays[weekDay - 1] == 1) {
                AppLogger.d(TAG, "Stop Time");
                Log.d("weekday", "yes");
                Intent i = new Intent(WhistleMonitoringService.ALARM_BROADCAST_OFF_ACTION);
                context.sendBroadcast(i);
            }
        }
    }
}
