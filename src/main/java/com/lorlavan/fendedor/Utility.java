/*
 * Wraps one SharedPreferences store behind static getters and setters, each with its own key and
 * default, so all callers share the same values. getStore fills the static field from the
 * application when nothing has initialised it. Checkbox states go through the default preferences
 * instead. canReactToSound combines three stored pieces, the scheduler flag, the weekday list and
 * the start and stop times, and returns true as soon as any of them rules the pause out.
 */
package com.lorlavan.fendedor;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The app's settings and state, kept in one static store: the one WhistleMonitoringService assigns
 * and initializeSharedPreference sets. Checkbox states live in the default shared preferences,
 * where the CheckBoxPreference rows write them.
 */
public class Utility {
    /**
     * Each getter and setter pair below uses one of these keys, so renaming a key strands any
     * value already stored under the old name.
     */
    private static final String PROGRESS = "progress";
    private static final String MAX_AMPLITUDE = "max_amplitude";
    private static final String AMP_CHOICE = "amp_choice";
    private static final String RINGTONE_TIMEOUT = "ringtone_timeout";
    private static final String ALERT_MODE = "alert_mode";
    private static final String VOLUME_CHOICE = "volume_choice";
    private static final String SERVICE_STARTED = "service_started";
    private static final String AUTO_PAUSED = "auto_paused";
    private static final String AUTO_START = "auto_start";
    private static final String PAUSE_SCHEDULAR = "pause_schedular";
    private static final String WEEK_DAYS = "week_days";
    private static final String HELP_STATUS = "help_status";
    private static final String VIBRATION_CHECKBOX_PREFERENCE = "vibration_checkbox_preference";
    /**
     * Alert modes that SoundMeter.setPhoneForAlert knows: 17 sound, 34 silent, 51 sound, 61 silent,
     * 68 as the ringer is.
     */
    private static final int DEFAULT_ALERT_MODE = 17;
    /**
     * Alert length in seconds used when none is stored.
     */
    private static final int DEFAULT_RINGTONE_TIMEOUT = 5;
    /**
     * Sensitivity returned by getProgress when none is stored.
     */
    private static final int DEFAULT_PROGRESS = 50;

    /**
     * Public and static, so code that reads it directly before initializeSharedPreference or
     * getStore has run sees null.
     */
    public static SharedPreferences sharedPreferences;
    public static boolean canShowLockActivity = true;
    public static boolean isSoundOn = true;
    public static boolean isFromServiceToProvider = false;

    public static void initializeSharedPreference(Context context) {
        // Replaces any store set before; MODE_PRIVATE keeps the file to this app.
        sharedPreferences = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
    }

    /**
     * The store, taken from the application when nothing has set it yet (a receiver woken alone).
     */
    private static SharedPreferences getStore() {
        if (sharedPreferences == null) {
            initializeSharedPreference((Context) FendeDorApplication.getSharedApplication());
        }
        return sharedPreferences;
    }

    public static int getProgress() {
        return getStore().getInt(PROGRESS, DEFAULT_PROGRESS);
    }

    public static void setProgress(int progress) {
        getStore().edit().putInt(PROGRESS, progress).apply();
    }

    public static float getMaxAmplitude() {
        // 0 when no maximum has been recorded.
        return getStore().getFloat(MAX_AMPLITUDE, 0);
    }

    /**
     * Stores the value as given, without comparing it to the one already held.
     */
    public static void detectNewChangeMax(float maxAmplitude) {
        getStore().edit().putFloat(MAX_AMPLITUDE, maxAmplitude).apply();
    }

    public static void setMaxAmpChoiceFromAuto(float ampChoice) {
        getStore().edit().putFloat(AMP_CHOICE, ampChoice).apply();
    }

    public static float getRealAmpChoice() {
        return getStore().getFloat(AMP_CHOICE, 0);
    }

    /**
     * Returns what getRealAmpChoice returns: the value setMaxAmpChoiceFromAuto last wrote, or 0 if
     * it never did.
     */
    public static float getTheAmpChoice() {
        return getRealAmpChoice();
    }

    /**
     * Seconds an alert lasts, one of 5, 10, 15, 20 and 25.
     */
    public static int getTheRingtoneTimeoutChoice() {
        return getStore().getInt(RINGTONE_TIMEOUT, DEFAULT_RINGTONE_TIMEOUT);
    }

    public static void setTheRingtoneTimeoutChoice(int seconds) {
        getStore().edit().putInt(RINGTONE_TIMEOUT, seconds).apply();
    }

    public static int getTheAlertModeChoice() {
        return getStore().getInt(ALERT_MODE, DEFAULT_ALERT_MODE);
    }

    public static int getTheVolChoiceApp() {
        // 0 when no volume has been kept; setVolumeForApplication checks contains first, so it
        // never applies this default.
        return getStore().getInt(VOLUME_CHOICE, 0);
    }

    /**
     * true keeps the music volume as the app's choice; false puts the kept volume back.
     */
    public static void setVolumeForApplication(AudioManager audioManager, boolean isForApplication) {
        if (isForApplication) {
            // Saves the current music volume, e.g. 7, so a later call with false sets the stream
            // back to 7.
            getStore().edit().putInt(VOLUME_CHOICE, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).apply();
        } else if (getStore().contains(VOLUME_CHOICE)) {
            // Flag 0 changes the volume without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getTheVolChoiceApp(), 0);
        }
    }

    public static int getNotificationIcon() {
        return R.drawable.whistle_to_light_icon;
    }

    /**
     * False until something stores true; MyWidgetProvider reads it to pick its icon and to decide
     * whether a tap starts or stops the service.
     */
    public static boolean isServiceStarted() {
        return getStore().getBoolean(SERVICE_STARTED, false);
    }

    public static void setServiceStarted(boolean isStarted) {
        getStore().edit().putBoolean(SERVICE_STARTED, isStarted).apply();
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the loop returns on the first
        // class-name match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean getCheckBoxStateFromPreferences(Context context, String key) {
        // A key never written reads as unchecked.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setCheckBoxStateToPreferences(Context context, String key, boolean isChecked) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, isChecked).apply();
    }

    public static boolean getVibrationChoice(Context context) {
        return getCheckBoxStateFromPreferences(context, VIBRATION_CHECKBOX_PREFERENCE);
    }

    /**
     * Auto stop: with it on, the ringer back to normal stops the service.
     */
    public static boolean isAutoPaused(Context context) {
        return getStore().getBoolean(AUTO_PAUSED, false);
    }

    public static void setAutoPaused(Context context, boolean isAutoPaused) {
        getStore().edit().putBoolean(AUTO_PAUSED, isAutoPaused).apply();
    }

    /**
     * On unless switched off, as the auto start row's default is.
     */
    public static boolean isAutoStart(Context context) {
        return getStore().getBoolean(AUTO_START, true);
    }

    public static void setAutoStart(Context context, boolean isAutoStart) {
        getStore().edit().putBoolean(AUTO_START, isAutoStart).apply();
    }

    public static boolean isPauseSchedularConfigured(Context context) {
        return getStore().getBoolean(PAUSE_SCHEDULAR, false);
    }

    public static void setPauseSchedular(Context context, boolean isOn) {
        getStore().edit().putBoolean(PAUSE_SCHEDULAR, isOn).apply();
    }

    /**
     * Keeps the time under timeKey as millis and under hourMinuteKey as "HH:mm".
     */
    public static void addTimeToPreferences(Context context, String timeKey, long timeInMillis, String hourMinuteKey,
                                            String hourMinute) {
        // Both values go into one edit, so they are applied together.
        getStore().edit().putLong(timeKey, timeInMillis).putString(hourMinuteKey, hourMinute).apply();
    }

    public static long getTimeFromPreferences(Context context, String timeKey) {
        // 0 when no time is stored, which a caller cannot tell from a stored 0; isAlarmSet tests
        // presence instead.
        return getStore().getLong(timeKey, 0);
    }

    public static long getStartTime(Context context) {
        // The key comes from a string resource, so reader and writer stay in step only while both
        // use R.string.start_time.
        return getTimeFromPreferences(context, context.getString(R.string.start_time));
    }

    public static long getEndTime(Context context) {
        return getTimeFromPreferences(context, context.getString(R.string.stop_time));
    }

    /**
     * True once both the start and the stop time are stored.
     */
    public static boolean isAlarmSet(Resources resources) {
        return getStore().contains(resources.getString(R.string.start_time))
                && getStore().contains(resources.getString(R.string.stop_time));
    }

    public static String convertLongTimeToString(long timeInMillis) {
        // Formats in the device's time zone on a 24-hour clock, e.g. 9:05 pm gives "21:05".
        // Locale.US keeps the digits ASCII, which the string comparisons in canReactToSound rely
        // on.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(timeInMillis));
    }

    /**
     * Seven entries, Sunday first as Calendar.DAY_OF_WEEK - 1 indexes them; 1 marks a chosen day.
     */
    public static int[] getWeekDaysForAlarm(Context context) {
        // The default is seven zeros, so no day is chosen until addWeekDaysToPreferences writes a
        // list.
        String[] stored = getStore().getString(WEEK_DAYS, "0,0,0,0,0,0,0").split(",");
        int[] weekDays = new int[stored.length];
        for (int i = 0; i < stored.length; i++) {
            // A non-numeric entry throws NumberFormatException.
            weekDays[i] = Integer.parseInt(stored[i]);
        }
        return weekDays;
    }

    public static void addWeekDaysToPreferences(int[] weekDays) {
        StringBuilder days = new StringBuilder();
        for (int day : weekDays) {
            // The comma goes only between entries, e.g. {1,0,0,0,0,0,1} is stored as
            // "1,0,0,0,0,0,1".
            days.append(days.length() == 0 ? "" : ",").append(day);
        }
        getStore().edit().putString(WEEK_DAYS, days.toString()).apply();
    }

    public static boolean getHelpStatus() {
        // The help pager is shown until setHelpStatus(false) is stored.
        return getStore().getBoolean(HELP_STATUS, true);
    }

    public static void setHelpStatus(boolean isShown) {
        getStore().edit().putBoolean(HELP_STATUS, isShown).apply();
    }

    /**
     * False inside the pause window: the scheduler on, today chosen and now from the start time up
     * to the stop time (past midnight when the stop time is the earlier).
     */
    public static boolean canReactToSound(Context context) {
        if (!isPauseSchedularConfigured(context)) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives index 0 to
        // 6; any value other than 1 leaves the day unchosen.
        if (getWeekDaysForAlarm(context)[now.get(Calendar.DAY_OF_WEEK) - 1] != 1) {
            return true;
        }
        String start = getStore().getString(context.getString(R.string.start_time_hour_minute), null);
        String stop = getStore().getString(context.getString(R.string.stop_time_hour_minute), null);
        // Without both times there is no window to test, so sound is reacted to.
        if (start == null || stop == null) {
            return true;
        }
        String time = convertLongTimeToString(now.getTimeInMillis());
        // Zero-padded "HH:mm" strings sort like times, so plain string comparison works. With a
        // same-day window of 08:00 to 17:00, 12:30 is inside and 17:00 is not. With an overnight
        // window of 22:00 to 06:00, 23:15 passes the first test and 05:59 the second, so both are
        // inside. An equal start and stop gives an empty window.
        boolean isInside = start.compareTo(stop) <= 0
                ? time.compareTo(start) >= 0 && time.compareTo(stop) < 0
                : time.compareTo(start) >= 0 || time.compareTo(stop) < 0;
        return !isInside;
    }

    public static boolean shouldServiceStart(Context context) {
        // The service should start exactly when canReactToSound allows sound now.
        return canReactToSound(context);
    }
}
