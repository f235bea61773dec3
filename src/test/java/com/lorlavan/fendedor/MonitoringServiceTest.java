/*
 * Drives the whistle monitoring service under Robolectric with a simulated microphone, camera
 * torch, screen, phone line and home-screen widget, and checks when the service listens and how an
 * alert starts and ends. setUp resets shared preferences, the SoundMeter singleton, the list of
 * opened cameras and the microphone, then creates a widget. tearDown clears the started flag
 * before destroying the service and resets the meter and screen-state singletons, so each test
 * starts from the same state. Helpers send screen and phone broadcasts, whistle until an alert
 * shows, and read the widget image and the text of the foreground notification.
 */
package com.lorlavan.fendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlavan.fendedor.ScreenOnOffBroadCast.ScreenOnOffBroadCast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MonitoringServiceTest.Torch.class)
public class MonitoringServiceTest {

    /** Keeps every camera the app opens, to see its torch. */
    @Implements(Camera.class)
    public static class Torch extends ShadowCamera {
        /**
         * A static list shared by every test; setUp clears it, so counts such as the single camera
         * in the timeout test refer only to the current test.
         */
        static final List<Camera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open() {
            // Every open delegates to ShadowCamera.open(0), so the app always gets camera 0, and
            // it is recorded before it is returned.
            Camera camera = ShadowCamera.open(0);
            opened.add(camera);
            return camera;
        }

        /**
         * True when each recorded camera is released, and also true when none was opened, because
         * the loop then never runs.
         */
        static boolean allReleased() {
            for (Camera camera : opened) {
                if (!((ShadowCamera) Shadow.extract(camera)).isReleased()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Reads the most recently opened camera: "released" once it is released, otherwise its
         * flash mode, which shows whether the torch is lit. It throws on an empty list, so call it
         * only after an alert has opened a camera.
         */
        static String mode() {
            Camera camera = opened.get(opened.size() - 1);
            return ((ShadowCamera) Shadow.extract(camera)).isReleased()
                    ? "released" : camera.getParameters().getFlashMode();
        }
    }

    private Application app;
    private ServiceController<WhistleMonitoringService> service;
    private int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utility.initializeSharedPreference(app);
        // Destroying the meter singleton here and again in tearDown keeps one test's measuring
        // state from carrying into the next.
        SoundMeter.getInstance(app).destroy();
        Torch.opened.clear();
        Microphone.install();
        // Makes the shadow package manager report a camera flash, which the torch checks in these
        // tests depend on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The widget is created up front so that widgetImage can read its on and off icons in
        // every test.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
    }

    @After
    public void tearDown() {
        if (service != null) {
            // Clears the stored started flag before destroy, the same order the first test uses
            // when it checks shutdown.
            Utility.setServiceStarted(false);
            service.destroy();
        }
        SoundMeter.cancelConfiguration();
        SoundMeter.getInstance(app).destroy();
        // a fresh instance reads the screen as on again
        ScreenOnOffBroadCast.getSharedInstacne(app).destroy();
        Microphone.install();
    }

    private void start() {
        // startCommand(0, 1) delivers a start with no flags and start id 1 after onCreate.
        service = Robolectric.buildService(WhistleMonitoringService.class).create().startCommand(0, 1);
    }

    private void screen(boolean on) {
        // Runs the looper after the system screen broadcast so the receiver has acted before the
        // caller asserts.
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
    }

    private Notification alert() {
        // Notification id 0 holds the alert; null means no alert is showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private void whistle() throws Exception {
        Microphone.sound = Microphone.Sound.WHISTLE;
        // Whistles until the alert notification appears, with a 10 s real-time limit, then falls
        // silent so later checks get no more whistle.
        Microphone.idleUntil(() -> alert() != null, 10000);
        Microphone.sound = Microphone.Sound.SILENCE;
    }

    private void call(int state) {
        // The shadow call state is set before PHONE_STATE is broadcast, so the receiver sees the
        // new state when it handles the broadcast.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        ShadowLooper.idleMainLooper();
    }

    private int widgetImage() {
        ImageView view = (ImageView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        // Returns the resource id the widget's drawable was created from, which is compared with
        // widget_icon_on and widget_icon_off.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String foregroundText() {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // Inflates the custom view of the foreground notification to read its text field.
        return ((TextView) notification.contentView.apply(app, null).findViewById(R.id.text)).getText().toString();
    }

    /** Live timer threads: each listening run starts one, and its end stops it. */
    private static long timerThreads() {
        // Counts threads whose names start with "Timer-", the default name of java.util.Timer
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void serviceListensAtScreenOffAndAlertsOnWhistle() throws Exception {
        // Taken before the service starts, so the end of the test can wait for the count to fall
        // back to this baseline.
        long timers = timerThreads();
        start();
        assertTrue(Utility.isServiceStarted());
        assertEquals(app.getString(R.string.notification_message), foregroundText());
        assertEquals(R.drawable.widget_icon_on, widgetImage());

        screen(false);
        assertTrue(SoundMeter.isMeasuring());
        whistle();
        // The latest wake lock is taken to be the alert's; it is held while the alert plays.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Torch.mode());
        // 500 ms after the torch came on it reads off, so the torch is checked to flash rather
        // than stay lit.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Torch.mode());
        assertEquals(LockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the earlier 500 ms this makes 5 s of looper time since the alert. By then the
        // alert, wake lock and cameras are gone, while listening carries on with the screen still
        // off.
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        assertNull(alert());
        assertFalse(wakeLock.isHeld());
        assertTrue(Torch.allReleased());
        assertTrue(SoundMeter.isMeasuring());

        screen(true);
        assertFalse(SoundMeter.isMeasuring());
        // The screen goes off again so that destroying the service is what has to end measuring.
        screen(false);
        Utility.setServiceStarted(false);
        service.destroy();
        assertFalse(SoundMeter.isMeasuring());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(R.drawable.widget_icon_off, widgetImage());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("android.intent.action.PHONE_STATE")));
        // Waits in real time for the count of timer threads to drop back to the baseline, which
        // shows that the listening runs' timers were stopped.
        Microphone.idleUntil(() -> timerThreads() <= timers, 2000);
        service = null;
    }

    @Test
    public void alertStopsFromNotificationOrLockActivity() throws Exception {
        start();
        screen(false);
        // Raises the same alert twice. Path 0 stops it through the notification's content intent,
        // and path 1 stops it with the stop button of the LockActivity the alert started.
        for (int path = 0; path < 2; path++) {
            // Clears earlier started activities so that the next one read is the LockActivity from
            // this round's alert.
            shadowOf(app).clearNextStartedActivities();
            whistle();
            LockActivity lock = Robolectric.buildActivity(LockActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            if (path == 0) {
                alert().contentIntent.send();
            } else {
                lock.findViewById(R.id.stopAlertButton).performClick();
            }
            ShadowLooper.idleMainLooper();
            assertNull(alert());
            assertTrue(Torch.allReleased());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            assertTrue(lock.isFinishing());
        }
    }

    @Test
    public void widgetShowsServiceStateAndTapTogglesIt() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        assertEquals(R.drawable.widget_icon_off, widgetImage());
        shadowOf(manager).getViewFor(widgetId).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(WhistleMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        start();
        widgetId = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        assertEquals(R.drawable.widget_icon_on, widgetImage());
        shadowOf(manager).getViewFor(widgetId).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Utility.isServiceStarted());
        assertEquals(WhistleMonitoringService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void loudnessThresholdFollowsSensitivity() {
        // A one-element array, so the anonymous source can read the level the loop below sets.
        final int[] level = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean isBlocking) {
                // Every 16-bit little-endian sample gets the same value: the level in the low byte
                // and zero in the high byte. The highest level used, 4 × 28 = 112, fits in that
                // byte.
                for (int i = offset; i < offset + length; i += 2) {
                    buffer[i] = (byte) level[0];
                    buffer[i + 1] = 0;
                }
                return length;
            }
        });
        SoundMeter meter = SoundMeter.getInstance(app);
        // progress -> threshold; a frame of samples 4t reads as loudness t
        for (int[] c : new int[][] {{0, 28}, {50, 19}, {100, 10}}) {
            Utility.setProgress(c[0]);
            // One below 4t must give no frame, and exactly 4t must give one. At progress 50, t is
            // 19, so samples of 75 give no frame and samples of 76 do; the threshold falls from 28
            // at 0 % to 10 at 100 %.
            level[0] = 4 * c[1] - 1;
            assertNull(meter.getFrameBytes());
            level[0] = 4 * c[1];
            assertNotNull(meter.getFrameBytes());
        }
    }

    @Test
    public void onlyWhistleAlertsOnceForTheChosenTimeout() throws Exception {
        // Sets a 10 s stop-sound timeout, which is checked to the millisecond below.
        Utility.setTheRingtoneTimeoutChoice(10);
        start();
        screen(false);
        // Half a second each of silence and of seeded noise must raise no alert.
        for (Microphone.Sound sound : new Microphone.Sound[] {Microphone.Sound.SILENCE, Microphone.Sound.NOISE}) {
            Microphone.sound = sound;
            Microphone.idleFor(500);
            assertNull(alert());
        }
        whistle();
        // the whistle going on sets off no second alert, and the timeout counts from the first
        Microphone.sound = Microphone.Sound.WHISTLE;
        Microphone.idleFor(300);
        Microphone.sound = Microphone.Sound.SILENCE;
        // Only one camera was opened, so the continuing whistle did not start a second alert.
        assertEquals(1, Torch.opened.size());
        // After 9999 ms of looper time the alert is still up; 1 ms more reaches 10 s and it is
        // gone, while listening goes on because the screen is still off.
        ShadowLooper.idleMainLooper(9999, TimeUnit.MILLISECONDS);
        assertNotNull(alert());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertNull(alert());
        assertTrue(SoundMeter.isMeasuring());

        whistle();
        // screen on keeps a playing alert; its end then leaves listening off
        screen(true);
        assertNotNull(alert());
        assertTrue(SoundMeter.isMeasuring());
        // The 10 s timeout runs out with the screen on, and listening is off afterwards.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(alert());
        assertFalse(SoundMeter.isMeasuring());
    }

    @Test
    public void screenOffListensUnlessInCallOrPaused() throws Exception {
        start();
        screen(false);
        assertTrue(SoundMeter.isMeasuring());
        // An off-hook call stops listening, and screen off during the call does not restart it.
        // Once the call is idle, the next screen off listens again.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(SoundMeter.isMeasuring());
        screen(true);
        screen(false);
        assertFalse(SoundMeter.isMeasuring());
        call(TelephonyManager.CALL_STATE_IDLE);
        screen(true);
        screen(false);
        assertTrue(SoundMeter.isMeasuring());

        // The dialog pause broadcast acts like a call: listening stops and stays off across screen
        // changes until ACTION_DIALOG_PLAY is sent.
        app.sendBroadcast(new Intent("ACTION_DIALOG_PAUSE"));
        ShadowLooper.idleMainLooper();
        assertFalse(SoundMeter.isMeasuring());
        screen(true);
        screen(false);
        assertFalse(SoundMeter.isMeasuring());
        app.sendBroadcast(new Intent("ACTION_DIALOG_PLAY"));
        screen(true);
        screen(false);
        assertTrue(SoundMeter.isMeasuring());
    }

    @Test
    public void insidePauseWindowAlarmShowsMessageAndWhistleIsIgnored() throws Exception {
        // Builds a pause window from one hour ago to one hour ahead on all seven days, with the
        // scheduler enabled.
        long now = System.currentTimeMillis();
        Utility.setPauseSchedular(app, true);
        Utility.addWeekDaysToPreferences(new int[] {1, 1, 1, 1, 1, 1, 1});
        Utility.addTimeToPreferences(app, app.getString(R.string.start_time), now - 3600000,
                app.getString(R.string.start_time_hour_minute), Utility.convertLongTimeToString(now - 3600000));
        Utility.addTimeToPreferences(app, app.getString(R.string.stop_time), now + 3600000,
                app.getString(R.string.stop_time_hour_minute), Utility.convertLongTimeToString(now + 3600000));
        start();
        // The alarm-on broadcast switches the text of the foreground notification to the alarm
        // message.
        app.sendBroadcast(new Intent(WhistleMonitoringService.ALARM_BROADCAST_ON_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.Alarm_on_message), foregroundText());

        screen(false);
        assertTrue(SoundMeter.isMeasuring());
        // Inside the window listening still runs, but half a second of whistle raises no alert.
        Microphone.sound = Microphone.Sound.WHISTLE;
        Microphone.idleFor(500);
        assertNull(alert());
    }
}
