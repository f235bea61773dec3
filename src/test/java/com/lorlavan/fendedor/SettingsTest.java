/*
 * Exercises the settings list of the main activity, and the scheduler rules behind it, under
 * Robolectric with a simulated microphone. Each test launches MainActivity and clicks rows through
 * click, which returns the dialog the row opened. Helpers read view text, the snackbar, sent
 * broadcasts and notifications. The scheduler tests store weekdays and start and stop times
 * directly and then ask Utility.canReactToSound, or send alarm broadcasts to a running service.
 * The tall h1000dp screen lets the list lay out all six rows, which click reaches through
 * getChildAt.
 */
package com.lorlavan.fendedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorlavan.fendedor.broadcastreceivers.AlarmBroadCastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The settings list (rows: 0 sensitivity, 1 stop sound, 2 auto start, 3 auto stop, 4 silent mode, 5 scheduler). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SettingsTest {
    private Application app;
    private MainActivity main;
    private ServiceController<WhistleMonitoringService> service;
    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives a 0-based index into the
     * seven-day arrays; Wednesday (4), for example, gives 3.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utility.initializeSharedPreference(app);
        Microphone.install();
    }

    @After
    public void tearDown() {
        // Destroyed only when a test started the service itself.
        if (service != null) {
            service.destroy();
        }
        SoundMeter.cancelConfiguration();
        SoundMeter.getInstance(app).destroy();
    }

    @Test
    public void sensitivityCheckAlertsOnWhistleAndSaveShowsPercent() throws Exception {
        launch();
        Dialog dialog = click(0);
        ((SeekBar) dialog.findViewById(R.id.seekbarSensitivity)).setProgress(70);
        assertEquals("70%", text(dialog.findViewById(R.id.sensivitytext)));
        Button check = (Button) dialog.findViewById(R.id.buttonDetect);
        check.performClick();
        // Check starts a countdown, shown as the waiting text followed by 10.
        assertEquals(app.getString(R.string.waiting_text) + " 10", text(dialog.findViewById(R.id.sensDetectCountDown)));
        Microphone.sound = Microphone.Sound.WHISTLE;
        // The button text turns to done once the whistle is detected; the 5 s real-time limit
        // keeps the test from hanging.
        Microphone.idleUntil(() -> check.getText().equals(app.getString(R.string.done_text)), 5000);
        Microphone.sound = Microphone.Sound.SILENCE;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(0));
        // A second click on the button clears the test alert notification and resets the button
        // text to check.
        check.performClick();
        assertNull(shadowOf(notifications).getNotification(0));
        assertEquals(app.getString(R.string.check_text), check.getText());
        dialog.findViewById(R.id.buttonSave).performClick();
        assertEquals(70, Utility.getProgress());
        assertEquals("70%", text(main.findViewById(R.id.sensivityvalue)));
        click(3); // another row's change binds every row again
        assertEquals("70%", text(main.findViewById(R.id.sensivityvalue)));
    }

    @Test
    public void stopSoundTimeoutListAppliesChoice() {
        launch();
        Dialog dialog = click(1);
        ListView times = (ListView) dialog.findViewById(R.id.timeList);
        assertEquals(0, times.getCheckedItemPosition()); // the stored 5
        // Clicks the third entry, index 2. After apply the stored choice reads 15 and the row
        // shows "15 sec.".
        times.performItemClick(times.getChildAt(2), 2, 2);
        dialog.findViewById(R.id.apply_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(15, Utility.getTheRingtoneTimeoutChoice());
        assertEquals("15 sec.", text(main.findViewById(R.id.stop_time_value)));
        // This time the auto start row rebinds the list, and the timeout text must survive it.
        click(2);
        assertEquals("15 sec.", text(main.findViewById(R.id.stop_time_value)));
    }

    @Test
    public void autoStartSwitchDecidesServiceStartOnLaunch() {
        launch();
        // A default launch starts the service because auto start is on.
        assertEquals(WhistleMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Rows 2 and 3 turn auto start off and auto stop on, after which a fresh launch starts no
        // service.
        click(2);
        click(3);
        assertFalse(Utility.isAutoStart(app));
        assertTrue(Utility.isAutoPaused(app));
        launch();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void silentModeCheckboxStartsAndStopsService() {
        launch();
        // Drains the service start from the launch, so later reads see only starts caused by
        // ringer changes.
        shadowOf(app).getNextStartedService();
        // A silent ringer starts nothing until the silent-mode row is ticked.
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertNull(shadowOf(app).getNextStartedService());
        click(4);
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertNotNull(shadowOf(app).getNextStartedService());
        // A normal ringer stops the service only once the auto stop row is on; vibrate then counts
        // like silent and starts the service again.
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertNull(shadowOf(app).getNextStoppedService()); // auto stop off
        click(3);
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertNotNull(shadowOf(app).getNextStoppedService());
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void schedulerApplySetsAlarmsAndSwitchOffCancelsThem() {
        launch();
        Dialog dialog = click(5);
        // Opening the scheduler shows its description in the snackbar.
        assertEquals(app.getString(R.string.scheduler_discription), snackbar());
        chooseToday(dialog);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Start two hours ahead and stop three hours ahead, wrapped into 0–23; at 22:xx that gives
        // 0 and 1.
        pickTime(dialog, R.id.start_time_button, (hour + 2) % 24);
        pickTime(dialog, R.id.stop_time_button, (hour + 3) % 24);
        apply(dialog);
        assertEquals(app.getString(R.string.apply_discription), snackbar());
        assertFalse(dialog.isShowing());
        assertEquals(1, Utility.getWeekDaysForAlarm(app)[today]);
        // The stop time reads back as whole hours, for example hour 23 + 3 wraps to "02:00".
        assertEquals(String.format(Locale.US, "%02d:00", (hour + 3) % 24), Utility.convertLongTimeToString(Utility.getEndTime(app)));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        // Exactly two alarms are set, each aimed at AlarmBroadCastReceiver with an action under
        // the fendedor.alarmboradcast.action. prefix.
        assertEquals(2, set.size());
        for (ScheduledAlarm alarm : set) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmBroadCastReceiver.class.getName(), intent.getComponent().getClassName());
            assertTrue(intent.getAction().startsWith("fendedor.alarmboradcast.action."));
        }
        // Clicking the row while the scheduler is on switches it off: the stop action is
        // broadcast, the alarms are cancelled and the scheduler reads as not configured.
        click(5);
        assertTrue(sent(AlarmBroadCastReceiver.ALARM_ACTION_STOP));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertFalse(Utility.isPauseSchedularConfigured(app));

        // a start picker closed without a choice keeps the stored start time
        dialog = click(5);
        dialog.findViewById(R.id.start_time_button).performClick();
        ShadowLooper.idleMainLooper();
        // Cancels the time picker instead of confirming it and then applies; the start time read
        // back is still hour + 2 from the first apply.
        ShadowDialog.getLatestDialog().cancel();
        apply(dialog);
        assertEquals(String.format(Locale.US, "%02d:00", (hour + 2) % 24), Utility.convertLongTimeToString(Utility.getStartTime(app)));
    }

    @Test
    public void schedulerApplyRejectsNoDayUnsetTimesAndSameTimes() {
        launch();
        Dialog dialog = click(5);
        // Apply with nothing chosen fails on weekdays first. With a day chosen it fails on unset
        // times, then on equal start and stop, while the dialog stays open and no alarm is set.
        apply(dialog);
        assertEquals(app.getString(R.string.weekdays_failure), snackbar());
        chooseToday(dialog);
        apply(dialog);
        assertEquals(app.getString(R.string.set_start_stop_time), snackbar());
        pickTime(dialog, R.id.start_time_button, 7);
        pickTime(dialog, R.id.stop_time_button, 7);
        apply(dialog);
        assertEquals(app.getString(R.string.time_cannot_be_same), snackbar());
        assertTrue(dialog.isShowing());
        assertFalse(Utility.isAlarmSet(app.getResources()));
    }

    @Test
    public void pauseWindowRunsFromStartUpToStopOnChosenDays() {
        int[] days = new int[7];
        days[today] = 1;
        // With the scheduler off, a window covering now still allows reacting.
        assertTrue(canReactWithin(days, 0, 2)); // scheduler off
        Utility.setPauseSchedular(app, true);
        // With the scheduler on and today chosen, a window from now to two minutes ahead pauses
        // reacting, while one that ends now does not. So the start minute is inside the window and
        // the stop minute is outside it.
        assertFalse(canReactWithin(days, 0, 2));
        assertTrue(canReactWithin(days, -2, 0));
        // Starting a minute ago and stopping two minutes ago wraps through midnight and covers
        // almost a whole day, so now is inside and reacting stays paused.
        assertFalse(canReactWithin(days, -1, -2)); // past midnight
        days = new int[] {1, 1, 1, 1, 1, 1, 1};
        days[today] = 0;
        // A window covering now, on every day except today, does not pause.
        assertTrue(canReactWithin(days, -1, 2));
    }

    @Test
    public void alarmOnChosenDayPausesServiceNotification() {
        service = Robolectric.buildService(WhistleMonitoringService.class).create().startCommand(0, 1);
        Utility.setPauseSchedular(app, true);
        int[] days = {1, 1, 1, 1, 1, 1, 1};
        days[today] = 0;
        // Stores a window covering now on every day except today, so the start alarm sends no
        // alarm-on broadcast.
        canReactWithin(days, -1, 2);
        alarm(AlarmBroadCastReceiver.ALARM_ACTION_START);
        assertFalse(sent(WhistleMonitoringService.ALARM_BROADCAST_ON_ACTION));
        // With today chosen, the same alarm sends alarm-on and the service notification shows the
        // alarm message. The stop alarm then sends alarm-off and restores the normal message.
        days[today] = 1;
        canReactWithin(days, -1, 2);
        alarm(AlarmBroadCastReceiver.ALARM_ACTION_START);
        assertTrue(sent(WhistleMonitoringService.ALARM_BROADCAST_ON_ACTION));
        assertEquals(app.getString(R.string.Alarm_on_message), notificationText());
        alarm(AlarmBroadCastReceiver.ALARM_ACTION_STOP);
        assertTrue(sent(WhistleMonitoringService.ALARM_BROADCAST_OFF_ACTION));
        assertEquals(app.getString(R.string.notification_message), notificationText());
    }

    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks a settings row and returns the latest dialog. */
    private Dialog click(int row) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // Passes the row's own child view, position and id, so the row must be laid out for
        // getChildAt to find it.
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** The snackbar's text, once an earlier one has animated away. */
    private String snackbar() {
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // Searches the whole decor view for the design library's snackbar text id.
        return text(main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text));
    }

    private void ringer(int mode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        // Sends the ringer change broadcast after the mode is set, so the receiver reads the new
        // mode, and runs the looper so it has acted.
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private void chooseToday(Dialog dialog) {
        ListView days = (ListView) dialog.findViewById(R.id.daysList);
        // Clicks the row at the today index, which ties the seven day rows to DAY_OF_WEEK order
        // starting from Sunday.
        days.performItemClick(days.getChildAt(today), today, today);
    }

    private void pickTime(Dialog dialog, int buttonId, int hour) {
        dialog.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the chosen hour with minute 0 and confirms with the positive button, which is why
        // stored times compare as "HH:00".
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void apply(Dialog dialog) {
        dialog.findViewById(R.id.apply_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void alarm(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    private boolean sent(String action) {
        // Scans every broadcast sent so far in the test, not only the latest one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /** Stores the days and a window from now + startMinutes to now + stopMinutes, then asks. */
    private boolean canReactWithin(int[] days, int startMinutes, int stopMinutes) {
        // The millisecond times are passed as 0, so only the HH:mm strings carry the window here.
        Utility.addWeekDaysToPreferences(days);
        Utility.addTimeToPreferences(app, app.getString(R.string.start_time), 0,
                app.getString(R.string.start_time_hour_minute), hourMinute(startMinutes));
        Utility.addTimeToPreferences(app, app.getString(R.string.stop_time), 0,
                app.getString(R.string.stop_time_hour_minute), hourMinute(stopMinutes));
        return Utility.canReactToSound(app);
    }

    private static String hourMinute(int minutesFromNow) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesFromNow);
        // Zero-padded 24-hour HH:mm; for example 9:05 plus 2 minutes gives "09:07". Adding minutes
        // across midnight rolls the date, but only the hour and minute are kept.
        return String.format(Locale.US, "%02d:%02d", time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
    }

    private String notificationText() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 10002 holds the service's notification; its custom view is applied into
        // a throwaway FrameLayout parent to read the text.
        return text(shadowOf(notifications).getNotification(10002).contentView
                .apply(app, new FrameLayout(app)).findViewById(R.id.text));
    }
}
