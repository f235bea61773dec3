package com.lorlavan.fendedor.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lorlavan.fendedor.R;
import com.lorlavan.fendedor.Utility;
import com.lorlavan.fendedor.WhistleMonitoringService;
import com.logger.log.AppLogger;

/**
 * Acts only while the "enable on silent mode" checkbox preference is set; otherwise ringer changes
 * are ignored.
 */
public class EnableServiceOnSilentMode extends BroadcastReceiver {
    private static final String TAG = EnableServiceOnSilentMode.class.getSimpleName();

    /**
     * WHEN "ENABLE ON SILENT MODE" IS SELECTED:
     * THIS CLASS WILL STOP MONITORING SERVICE, WHEN PHONE IS IN NORMAL MODE
     * THIS CLASS WILL START MONITORING SERVICE, WHEN PHONE IS IN SILENT OR VIBRATE MODE
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String keyString = context.getResources().getString(R.string.enable_on_silent_mode);
        boolean isEnableOnSilentSelected = Utility.getCheckBoxStateFromPreferences(context, keyString);
        if (isEnableOnSilentSelected) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Silent and vibrate both start monitoring, normal stops it, and any other value is
            // only logged.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    AppLogger.d(TAG, "PHONE IS SILENT");
                    startServiceIfCan(context);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    AppLogger.d(TAG, "PHONE IS VIBRATING");
                    startServiceIfCan(context);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    AppLogger.d(TAG, "PHONE IS NORMAL");
                    stopServiceIfCan(context);
                    break;
                default:
                    AppLogger.d(TAG, "PHONE IS AT DEFAULT STATE");
                    break;
            }
        }
    }

    /**
     * THIS METHOD WILL STOP MONITORING SERVICE,
     * IF THE SERVICE IS STARTED AND AUTO PAUSE IS SET.
     *
     * @param context
     */
    private void stopServiceIfCan(Context context) {
        // Stops only when the started flag is set and auto pause is on. The flag is cleared first,
        // so a later switch to silent or vibrate can start the service again.
        if (Utility.isServiceStarted()) {
            if (Utility.isAutoPaused(context)) {
                AppLogger.d(TAG, "START SERVICE - INSIDE");
                Utility.setServiceStarted(false);
                context.stopService(new Intent(context, WhistleMonitoringService.class));
            }
        }
    }

    /**
     * THIS METHOD WILL START MONITORING SERVICE IF IT WASN'T STARTED YET
     *
     * @param context
     */
    private void startServiceIfCan(Context context) {
        // The started flag keeps repeated ringer changes from starting the service again. It is
        // set before startService is called, so it reads true from that point on.
        if (!Utility.isServiceStarted()) {
            AppLogger.d(TAG, "START SERVICE - INSIDE");
            Utility.setServiceStarted(true);
            context.startService(new Intent(context, WhistleMonitoringService.class));
        }

    }

}
