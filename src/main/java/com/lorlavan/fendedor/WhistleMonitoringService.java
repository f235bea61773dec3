/*
 * Keeps sound monitoring alive as a started, bound foreground service. onCreate registers
 * receivers for notification button actions, alarm on and off broadcasts, screen on and off
 * changes, and SMS and phone-state events, and it takes the SoundMeter singleton. Each start
 * command handles the remove-notification action, refreshes the home-screen widget, sets Utility's
 * started flag and shows a foreground notification that is built once from a custom layout. Screen
 * off starts recording only when no ring, call, active recording or notification pause stands in
 * the way, while screen on pauses recording unless a ring or the flash is active. onDestroy
 * unregisters the receivers, tears SoundMeter down when the started flag is false, and then clears
 * that flag.
 */
package com.lorlavan.fendedor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorlavan.fendedor.ScreenOnOffBroadCast.ScreenOnOffBroadCast;
import com.lorlavan.fendedor.ScreenOnOffBroadCast.ScreenOnOffBroadCastListener;
import com.logger.log.AppLogger;
import com.fendedor.ringhandling.RingOnIncomingCall;
import com.fendedor.ringhandling.RingOnIncomingCallListener;

public class WhistleMonitoringService extends Service {
    private static final String TAG = WhistleMonitoringService.class.getSimpleName();

    private static final String ACTION_DIALOG = "ACTION_DIALOG";
    /**
     * One id serves startForeground and every notify call, so each update replaces the same
     * notification; it is also the click intent's request code.
     */
    private static int NOTIFICATION_ID_NO = 10002;
    public static final String ALARM_BROADCAST_ON_ACTION = "whistlemonitoring.alarm.receiver.on";
    public static final String ALARM_BROADCAST_OFF_ACTION = "whistlemonitoring.alarm.receiver.off";
    private NotificationManager notificationManager;
    /**
     * Stays null until the first makeForeground, which uses that as its build-once guard.
     */
    private Notification notification;
    private RemoteViews notificationWithLayout;
    public boolean isAlarmNotification = false;
    private ButtonAction buttonAction;
    AudioManager audioManager;
    SoundMeter soundMeterInstance;
    /**
     * Set and cleared by the call callbacks and cleared on each start command; while true, screen
     * off does not start recording.
     */
    boolean isCallRunning;
    /**
     * While true, screen off does not start recording.
     */
    boolean isPausedFromNotification;
    /**
     * In-process clients that bind receive a LocalBinder and get this service instance from it.
     */
    IBinder mBinder = new LocalBinder();
    private ScreenOnOffBroadCast screenOnOffBroadcast = null;
    private RingOnIncomingCall ringOnIncomingCallBroadcast = null;


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("ButtonAction", "Hello World!");
            String packageName = getApplicationContext().getResources().getString(R.string.app_name);
            // Pauses recording, then posts a notification under the shared id whose action icon
            // depends on Utility's started flag and whose tap broadcasts ACTION_DIALOG.
            soundMeterInstance.pauseRecording();
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent clickIntent = new Intent(ACTION_DIALOG);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder nBuild = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.whistle_to_light_icon)
                    .setTicker(packageName)
                    .setContentTitle(packageName)
                    .setContentText("Handle your service from here")
                    .addAction(Utility.isServiceStarted() ? R.drawable.ic_play_circle_filled_black_24dp : R.drawable.ic_pause_circle_filled_black_24dp,
                            context.getString(R.string.app_name), pIntent).setWhen(0)
                    .setAutoCancel(true);
            Notification n = nBuild.build();
            notificationManager.notify(
                    NOTIFICATION_ID_NO,
                    n);
        }
    };


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        startAction(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {

        super.onStartCommand(intent, flag, startId);
        startAction(intent);
        // With START_STICKY the system can recreate a killed service and redeliver the start with
        // a null intent, which startAction checks for.
        return Service.START_STICKY;
    }

    /**
     * Runs on every start command. It resets the call and pause flags, handles the pause action,
     * refreshes the widget, marks the service started and enters the foreground.
     */
    private void startAction(Intent intent) {
        AppLogger.d(TAG, "On Service Start");
        isCallRunning = false;
        isPausedFromNotification = false;
        if (intent != null) {
            String strAction = intent.getAction();
            // Only the SoundMeter remove-notification action pauses playback; other actions go
            // straight to the widget and foreground steps.
            if (strAction != null && strAction.equals(SoundMeter.KEY_REMOVE_NOTIFICATION)) {
                pauseSound();
            }
        }
        // The widget reflects the flag as it stood before this start: on a first start
        // toggleImage(false) runs and only then is the flag set to true.
        if (Utility.isServiceStarted()) {
            toggleImage(true);
        } else {
            toggleImage(false);
        }
        if (!Utility.isServiceStarted()) {
            Utility.setServiceStarted(true);
            // The application volume is set only on the change from not started to started.
            Utility.setVolumeForApplication(audioManager, true);
        }
        makeForeground();
    }

    public void pauseSound() {
        // destroyObjects may have dropped the meter, so it is fetched again and parentService
        // reattached before use.
        if (soundMeterInstance == null) {
            soundMeterInstance = SoundMeter.getInstance(getBaseContext());
            soundMeterInstance.parentService = this;
            AppLogger.e(TAG, "Sound meter was null re instanced");
        }
        soundMeterInstance.pauseSong();
    }

    public void makeForeground() {
        Log.d(getClass().getName(), "make foregraound");
        // Later start commands reuse the existing notification instead of rebuilding it.
        if (notification == null) {
            Log.d(getClass().getName(), "make foregraound in if block");
            initialNotification();
            createPauseNotification();
        }
    }

    private int getNotificationIcon() {
        return Utility.getNotificationIcon();
    }

    private void initialNotification() {
        String packageName = getApplicationContext().getResources().getString(R.string.app_name);
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setTicker(packageName)
                .setContentTitle(packageName)
                .setWhen(System.currentTimeMillis())
                .setColor(Color.BLACK);
        if (notificationWithLayout == null) {
            // The custom layout is created only once and reused by every later text update.
            notificationWithLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_layout_for_mediaplay);
            notBuilder.setContent(notificationWithLayout);
        }
        notification = notBuilder.build();
        // The notification goes to startForeground before the click intent is attached; the
        // immediate re-notify in createPauseNotification posts the layout with the intent
        // included.
        startForeground(NOTIFICATION_ID_NO, notification);
        Intent intentAction = new Intent(this, MainActivity.class);
        intentAction.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A time-based action makes the intent differ from earlier ones, so FLAG_UPDATE_CURRENT
        // yields a fresh PendingIntent instead of reusing a stale one.
        intentAction.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent intentPending = PendingIntent.getActivity(
                this,
                NOTIFICATION_ID_NO,
                intentAction,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationWithLayout.setOnClickPendingIntent(R.id.notification_sound_detectionId, intentPending);
        // createPauseNotification and setAlarmNotification rely on this manager and the layout, so
        // initialNotification has to run before either.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    public void createPauseNotification() {
        AppLogger.d("ButtonAction", "createPauseNotification");
        // Puts the normal message into the shared layout and re-posts under the same id, replacing
        // the alarm text.
        notificationWithLayout.setTextViewText(R.id.text, getApplication().getApplicationContext().getResources().getString(R.string.notification_message));
        notificationManager.notify(NOTIFICATION_ID_NO, notification);
    }


    public void removeForeground() {
        Log.d(getClass().getName(), "removeForeground");
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Service has no onPause lifecycle callback, so this runs only when called directly; it
     * refreshes the widget the same way startAction does.
     */
    public void onPause() {
        if (Utility.isServiceStarted()) {
            toggleImage(true);

        } else {
            toggleImage(false);
        }
    }

    /**
     * Called once, in onCreate; destroyObjects unregisters the receiver.
     */
    private void registerAlarmBroadcast() {
        Context cx = getBaseContext();
        IntentFilter filter = new IntentFilter(ALARM_BROADCAST_ON_ACTION);
        filter.addAction(ALARM_BROADCAST_OFF_ACTION);
        // Registered on the base context; unRegisterAlarmBroadcast uses that same context to
        // unregister it.
        cx.registerReceiver(this.alarmReceiveBroadCast, filter);
    }

    private void unRegisterAlarmBroadcast() {
        Context cx = getBaseContext();
        cx.unregisterReceiver(this.alarmReceiveBroadCast);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        buttonAction = new ButtonAction(this);

        IntentFilter intf = new IntentFilter("ACTION_DIALOG_PLAY");
        intf.addAction("ACTION_DIALOG_PAUSE");
        // buttonAction receives the play and pause actions and is unregistered in onDestroy.
        registerReceiver(buttonAction, intf);
        registerAlarmBroadcast();
        soundMeterInstance = null;
        soundMeterInstance = SoundMeter.getInstance(this);
        // The singleton gets this service as its parent so it can call back into it.
        soundMeterInstance.parentService = this;
        // Utility's preferences are set before startAction and the listeners below read the
        // started flag.
        Utility.sharedPreferences = getSharedPreferences((String) null,
                Context.MODE_PRIVATE);
        audioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // The screen receiver is a shared instance, so it is registered only when it is not
        // registered yet.
        screenOnOffBroadcast = ScreenOnOffBroadCast.getSharedInstacne(getApplicationContext());

        screenOnOffBroadcast.setScreenOnOffListener(new ScreenOnOffBroadCastListener() {
            @Override
            public void screenOnOff(ScreenOnOffBroadCast sender, boolean isScreenOn) {
                if (isScreenOn) {
                    // On screen on, recording is paused only when it is running and neither a ring
                    // nor the flash is active.
                    if (!soundMeterInstance.isRingPlaying && !soundMeterInstance.isFlashOn) {
                        if (SoundMeter.isMeasuring()) {
                            soundMeterInstance.pauseRecording();
                        }
                    }
                } else {
                    // For example, turning the screen off during a call leaves recording stopped
                    // until a later screen-off after callEnded.
                    if (!soundMeterInstance.isRingPlaying && !SoundMeter.isMeasuring() && !isCallRunning && !isPausedFromNotification) {
                        soundMeterInstance.startRecording();
                        // After recording starts, the sensitivity listener is cleared to null.
                        soundMeterInstance.setSensitivityMeasurementListener(null);
                    }
                }
            }
        });
        if (!screenOnOffBroadcast.isRegister()) {
            screenOnOffBroadcast.register();
        }
        AppLogger.i(TAG, "onStartCommand running");
        ringOnIncomingCallBroadcast = new RingOnIncomingCall();

        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered on the application context for SMS and phone-state broadcasts; onDestroy
        // unregisters it from that same context.
        getApplicationContext().registerReceiver(ringOnIncomingCallBroadcast, filter);

        ringOnIncomingCallBroadcast.listener = new RingOnIncomingCallListener() {

            @Override
            public void successfullyFindNumber() {

                if (soundMeterInstance != null) {
                    Toast.makeText(getApplicationContext(), "in play song::", Toast.LENGTH_LONG).show();

                }

            }

            @Override
            public void successfullyFindMsgContent() {
            }

            // Only clears the call flag; recording resumes on the next screen-off, not here.
            @Override
            public void callEnded() {
                isCallRunning = false;

                if (soundMeterInstance != null) {

                }

            }

            @Override
            public void callStart() {

                AppLogger.d("Call service", "In side call start");
                // Marks the call and pauses any recording so the screen-off handler does not
                // restart it during the call.
                isCallRunning = true;

                if (soundMeterInstance != null) {
                    soundMeterInstance.pauseRecording();

                }

            }
        };
    }

    @Override
    public void onDestroy() {
        AppLogger.d(TAG, "On Destroy service");
        // Objects are torn down first, then the foreground notification is removed, then the
        // receivers are unregistered.
        destroyObjects();
        removeForeground();

        // buttonAction and the call receiver are registered in onCreate.
        if (buttonAction != null)
            unregisterReceiver(buttonAction);
        getApplicationContext().unregisterReceiver(ringOnIncomingCallBroadcast);
        super.onDestroy();

    }


    private void destroyObjects() {
        unRegisterAlarmBroadcast();
        AppLogger.d(getClass().getName(), "Service Destroyed");
        // Preferences are reloaded so the started flag read below is current.
        Utility.initializeSharedPreference(getApplicationContext());
        if (Utility.isServiceStarted()) {
            Log.d("weekday", "servicestart");
            toggleImage(true);
        }

        else {
            toggleImage(true);
            toggleImage(false);
        }
        // SoundMeter is destroyed and the volume restored only when the started flag is already
        // false; otherwise the meter stays alive.
        if (!Utility.isServiceStarted()) {
            if (soundMeterInstance != null) {
                soundMeterInstance.pauseRecording();
                soundMeterInstance.pauseSong();
                soundMeterInstance.destroy();
                soundMeterInstance = null;
            }
            Utility.setVolumeForApplication(audioManager, false);
        }
        // The shared screen receiver is unregistered and destroyed only when it is registered.
        if (screenOnOffBroadcast != null && screenOnOffBroadcast.isRegister()) {
            screenOnOffBroadcast.unRegister();
            screenOnOffBroadcast.destroy();

        }
        // Cleared last, so the next startAction treats its start as a first start.
        Utility.setServiceStarted(false);

    }


    public void toggleImage(boolean option) {
        // Sets Utility.isFromServiceToProvider before pushing a full widget layout with the on or
        // off icon and MyWidgetProvider's click intent.
        Utility.isFromServiceToProvider = true;
        int resId;
        if (!option)
            resId = R.drawable.widget_icon_off;
        else
            resId = R.drawable.widget_icon_on;
        RemoteViews widgetView = new RemoteViews(getPackageName(),
                R.layout.widget_layout);
        widgetView.setImageViewResource(
                R.id.wigdetImage, resId);
        widgetView.setOnClickPendingIntent(
                R.id.wigdetImage,
                MyWidgetProvider.buildButtonPendingIntent(this));
        MyWidgetProvider.pushWidgetUpdate(getApplicationContext(),
                widgetView);

    }

    @Override
    protected void finalize() throws Throwable {
        destroyObjects();
        super.finalize();
    }

    void showLog(String logText) {
    }


    private BroadcastReceiver alarmReceiveBroadCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Alarm off restores the normal message; alarm on shows the alarm message only when
            // Utility.canReactToSound returns false.
            if (intent.getAction().equals(ALARM_BROADCAST_OFF_ACTION)) {
                AppLogger.d(TAG, "Alarm is off");
                createPauseNotification();
                AppLogger.d(TAG, "Alarm is off " + Utility.shouldServiceStart(context));

            } else if (intent.getAction().equals(ALARM_BROADCAST_ON_ACTION)) {
                setAlarmNotificationIfCan();
                AppLogger.d(TAG, "Alarm is on " + Utility.shouldServiceStart(context));
            }
        }
    };

    private void setAlarmNotificationIfCan() {
        if (!Utility.canReactToSound(getBaseContext())) {
            setAlarmNotification();

        }

    }

    private void setAlarmNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the text is made black before the alarm message is set.
            notificationWithLayout.setTextColor(R.id.text, Color.BLACK);
        }
        notificationWithLayout.setTextViewText(R.id.text, getResources().getString(R.string.Alarm_on_message));
        // Re-posting under the shared id replaces the foreground notification; the layout and
        // manager come from initialNotification.
        notificationManager.notify(NOTIFICATION_ID_NO, notification);
        AppLogger.d(TAG, "setAlarmNotification " + Thread.currentThread().getStackTrace());
    }

    /**
     * Bound clients in the same process call this to reach the running service and its public
     * methods.
     */
    public class LocalBinder extends Binder {
        public WhistleMonitoringService getServiceInstance() {

            return WhistleMonitoringService.this;

        }

    }
}
