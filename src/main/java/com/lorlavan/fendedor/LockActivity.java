/*
 * Alert screen that stays usable on a locked device. The window flags bring it over the keyguard
 * and wake the display. Its button broadcasts SoundMeter.KEY_REMOVE_NOTIFICATION. A receiver,
 * registered in onCreate and unregistered in onDestroy, finishes the activity when ACTION_FINISH
 * arrives.
 */
package com.lorlavan.fendedor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * Shown over the lock screen while an alert plays. Its button stops the alert the way the
 * notification does; it closes when SoundMeter.pauseSong sends ACTION_FINISH.
 */
public class LockActivity extends Activity {
    public static final String ACTION_FINISH = "com.lorlavan.fendedor.action_finish";

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without these flags the activity would stay behind the keyguard and the screen would
        // stay dark while the alert plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.lock_activity);
        findViewById(R.id.stopAlertButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent(SoundMeter.KEY_REMOVE_NOTIFICATION));
            }
        });
        registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver still registered when the activity
        // is destroyed is reported by the system as leaked.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
