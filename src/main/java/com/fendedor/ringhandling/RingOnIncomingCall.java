package com.fendedor.ringhandling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

/**
 * RingOnIncomingCall is to implements once the incoming calls
 * comes(initiated by calling or receiving), what actions it will take by delegate
 */
public class RingOnIncomingCall extends BroadcastReceiver {

    /** listener notified about call state changes */
    public RingOnIncomingCallListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        TelephonyManager manager =
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String action = intent.getAction();

        if(action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            // incoming SMS broadcasts are ignored
        } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // The state comes from TelephonyManager rather than intent extras, and ringing falls
            // to default, so only off-hook and idle reach the listener.
            switch (manager.getCallState()) {
                // Off-hook covers both answering and placing a call.
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    if(listener != null)
                        listener.callStart();
                    break;
                }
                // This fires on every idle broadcast, so callEnded can arrive without a preceding
                // callStart.
                case TelephonyManager.CALL_STATE_IDLE: {
                    if(listener != null)
                        listener.callEnded();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
