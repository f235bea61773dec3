package com.lorlavan.fendedor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pause and play from the service's notification: pause stops listening and keeps the service
 * from listening again at screen off; play lifts that.
 */
public class ButtonAction extends BroadcastReceiver {
    private WhistleMonitoringService service;

    public ButtonAction(WhistleMonitoringService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ACTION_DIALOG_PAUSE".equals(intent.getAction())) {
            service.isPausedFromNotification = true;
            if (SoundMeter.isMeasuring()) {
                service.soundMeterInstance.pauseRecording();
            }
        } else if ("ACTION_DIALOG_PLAY".equals(intent.getAction())) {
            service.isPausedFromNotification = false;
        }
    }
}
