/*
 * Keeps one process-wide receiver for screen on and off. getSharedInstacne builds it on the
 * application context and seeds isScreenOn from PowerManager. register and unRegister add it to
 * and remove it from that context. Each broadcast updates the static isScreenOn first and only
 * then calls the single listener, so the listener and isScreenOn() agree.
 */
package com.lorlavan.fendedor.ScreenOnOffBroadCast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * One receiver for screen on and off, registered on the application context. isScreenOn() follows
 * the screen from the first getSharedInstacne on.
 */
public class ScreenOnOffBroadCast extends BroadcastReceiver {
    private static ScreenOnOffBroadCast sharedInstance = null;
    /**
     * Static, so it keeps the last known state after destroy drops the instance; a newly built
     * instance reads it again from PowerManager.
     */
    private static boolean isScreenOn = true;
    private Context context;
    private boolean isRegister = false;
    private ScreenOnOffBroadCastListener listener = null;

    private ScreenOnOffBroadCast(Context context) {
        this.context = context;
        isScreenOn = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public static ScreenOnOffBroadCast getSharedInstacne(Context context) {
        if (sharedInstance == null) {
            // The application context is kept, so the registration is not tied to the lifetime of
            // the calling activity or service.
            sharedInstance = new ScreenOnOffBroadCast(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public static boolean isScreenOn() {
        return isScreenOn;
    }

    public void setScreenOnOffListener(ScreenOnOffBroadCastListener listener) {
        this.listener = listener;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, filter);
        isRegister = true;
    }

    public void unRegister() {
        context.unregisterReceiver(this);
        isRegister = false;
    }

    public boolean isRegister() {
        return isRegister;
    }

    /**
     * Drops the listener and the shared reference; the next getSharedInstacne builds a new one.
     */
    public void destroy() {
        listener = null;
        sharedInstance = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than ACTION_SCREEN_ON counts as off; the filter admits only the on and
        // off actions.
        isScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        if (listener != null) {
            listener.screenOnOff(this, isScreenOn);
        }
    }
}
