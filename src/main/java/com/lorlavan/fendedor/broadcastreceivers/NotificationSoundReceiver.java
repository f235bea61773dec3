/*
 * Handles the remove-notification broadcast from SoundMeter. On that action it unregisters itself
 * from the receiving context and pauses playback through the SoundMeter instance.
 */
package com.lorlavan.fendedor.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlavan.fendedor.SoundMeter;
import com.lorlavan.fendedor.WhistleMonitoringService;
import com.logger.log.AppLogger;

public class NotificationSoundReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationSoundReceiver.class.getSimpleName();
    private Context context;
    private WhistleMonitoringService whistleMonitoringService;
    private Intent intentForClapMonitor;

    public NotificationSoundReceiver() {

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.d(TAG, "NotificationSoundReceiver");
        this.context = context;
        if (intent.getAction().equals(SoundMeter.KEY_REMOVE_NOTIFICATION)) {
            // After this the receiver gets no further broadcasts, so each registration handles the
            // action at most once.
            context.unregisterReceiver(this);
            SoundMeter sd = SoundMeter.getInstance(context);
            sd.pauseSong();
        }
    }
}
