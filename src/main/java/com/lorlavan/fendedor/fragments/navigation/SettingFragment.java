/*
 * Builds a settings screen from one of two preference XML files, chosen by API level, and mirrors
 * each user change into Utility. The scheduler switch opens a reusable dialog where weekdays and
 * start and stop times are picked. Apply stores them and programs two daily repeating AlarmManager
 * broadcasts to AlarmBroadCastReceiver. Turning the switch off sends a stop broadcast and cancels
 * both alarms. The stop-sound and sensitivity preferences each open their own dialog. The screen
 * is refreshed from Utility in onStart and onResume, and whenever an UPDATE_UI_ACTION broadcast
 * arrives between onStart and onStop.
 */
package com.lorlavan.fendedor.fragments.navigation;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.preference.SwitchPreference;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.preference.PreferenceFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorlavan.fendedor.R;
import com.lorlavan.fendedor.SensitivityHandleView;
import com.lorlavan.fendedor.StopSoundPrefrence;
import com.lorlavan.fendedor.Utility;
import com.lorlavan.fendedor.WTFCheckBoxPreference;
import com.lorlavan.fendedor.broadcastreceivers.AlarmBroadCastReceiver;
import com.lorlavan.fendedor.fragments.SettingPrefrence;
import com.logger.log.AppLogger;
import com.logger.log.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceChangeListener {
    /**
     * Sizes only the initial weekdays array. The array is later replaced by the one Utility
     * returns, which is why the loops below use weekdays.length and not this constant.
     */
    private static final int TOTAL_DAYS_IN_WEEK = 7;
    /**
     * Keys looked up with findPreference in onCreate. Both preference XML files must declare them
     * with the matching preference types, or the casts there fail.
     */
    private static final String AUTO_START_PREFERENCE = "auto_start_preference";
    private static final String AUTO_STOP_PREFERENCE = "auto_stop_preference";
    private static final String SENSIVITY__PREFERENCE = "Sensitivity_preference";
    private static final String STOP_SOUND_PREFERENCE = "stop_sound_preference";
    private static final String SCHEDULER_PREFERENCE = "scheduler_preference";
    /**
     * A broadcast with this action, sent while the fragment is between onStart and onStop, reaches
     * alarmBroadCastReceiver and reruns updateUI.
     */
    public static final String UPDATE_UI_ACTION = "settingfragment.ui.update";
    /**
     * The start and stop alarms use different request codes and actions, so their PendingIntents
     * never match each other. The same pair is passed when an alarm is set and when it is
     * cancelled, which is how cancel finds the earlier alarm.
     */
    private static final int REQUEST_CODE_START_ALARM = 1000;
    private static final int REQUEST_CODE_END_ALARM = 1001;
    /**
     * Both stay null until getButtonStatus runs when the scheduler switch is turned on.
     * TimePickerFragment then changes these same instances in place, and Apply reads them.
     */
    private Calendar startCalendar, stopCalendar;
    /**
     * Holds one flag per day, 1 for selected and 0 for not, indexed like R.array.days. List clicks
     * edit it, but it is only stored when Apply succeeds.
     */
    private int[] weekdays = new int[TOTAL_DAYS_IN_WEEK];
    private static String TAG = SettingFragment.class.getName();
    /**
     * dialog is the scheduler dialog, built once in onCreate and shown again each time the switch
     * is turned on. timedialog is rebuilt on every click of the stop-sound preference.
     */
    private Dialog dialog,timedialog;
    int txt;
    private int timevalue;
    String value;
    WTFCheckBoxPreference sound;
    WTFCheckBoxPreference vibration, flash;
    SharedPreferences sharedPreferences;
    DiscreteSeekBar sensivityseekbar;
    DiscreteSeekBar volumeseekbar;
    TextView textview, textview1,textviewProgress,textviewCountDownMessage;
    SettingPrefrence sensivity;
    StopSoundPrefrence time;
    boolean isSelected, isSound, isVibration, isFlash;
    int index = -1;
    Button okButton,startTime, stopTime,applyButton,cancelButton,checkButton, saveButton;

    SwitchPreference scheduler, autoStart,autoStopSwitchPreference;
    boolean isFlashAvailable = false;
    /**
     * Apply sets a 1 here for the first selected day it finds. Nothing in the code resets these
     * entries to 0, and only log lines read them.
     */
    int[] list = {0,0,0,0,0,0,0};
    private float maxVolume;
    private int lastAlarmTime;
    /**
     * Text of the last clicked timeout row. It is null until a row is clicked, and because it is a
     * field it keeps its value across later openings of the timeout dialog.
     */
    String selected_time_value;
    /**
     * Set by the weekday scan in Apply and cleared once the time checks have run, so every Apply
     * press scans the days afresh.
     */
    boolean isWeekDaySelected = false;
    /**
     * Anchor view for every Snackbar in this fragment, taken from the activity's layout in
     * onCreate.
     */
    View view;

    public void onActivityResult() {

    }

    /**
     * Must run after dialog.setContentView, because both buttons live in the scheduler layout. The
     * same two Button objects are reused every time that dialog is shown.
     */
    private void bindObjectsFromXML() {
        startTime = (Button) dialog.findViewById(R.id.start_time_button);
        stopTime = (Button) dialog.findViewById(R.id.stop_time_button);
    }

    /**
     * Formats both calendars to second precision and compares the text. It returns true only when
     * the times differ and both buttons still show their default labels. For example, 09:00:00
     * against 18:00:00 with untouched labels gives true.
     */
    private boolean canSaveAlarmTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss a");
        boolean timeCheck = sdf.format(startCalendar.getTime()).equals(sdf.format(stopCalendar.getTime()));
        boolean isConfiguredCheck = startTime.getText().equals(getResources().getString(R.string.start_time))
                && stopTime.getText().equals(getResources().getString(R.string.stop_time));
        return !timeCheck && isConfiguredCheck;
    }

    /**
     * Logs the change and returns true, so every new value is accepted and persisted.
     */
    Preference.OnPreferenceChangeListener ringtonePreferenceListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            AppLogger.d(this.getClass().getName(),"onPreference change");

            return true;
        }
    };


    /**
     * The receiver is registered here and unregistered in onStop, so broadcast-driven refreshes
     * only happen while the fragment is started.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onStart() {
        super.onStart();
        updateUI();
        registerAlarmBroadcast();
    }

    /**
     * getListView needs the fragment's view, which exists by the time onActivityCreated runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setBackgroundColor(Color.parseColor("#ffffff"));

    }

    /**
     * Balances the registration made in onStart. Unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    @Override
    public void onStop() {
        super.onStop();
        unRegisterAlarmBroadcast();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Pushes three Utility values into the screen: the sensitivity preference's value field, the
     * stop-sound value text and the scheduler switch's checked state.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void updateUI() {
        sensivity.value = Utility.getProgress();
        time.setValueForValueTextView(String.valueOf((Utility.getTheRingtoneTimeoutChoice())));
        scheduler.setChecked(Utility.isPauseSchedularConfigured(getActivity()));
    }

    /**
     * Runs after Apply's dismiss and also after a cancel, because Dialog.cancel ends in a dismiss.
     * The identity check limits it to the scheduler dialog. It rereads the stored alarm to set the
     * switch and the button labels.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog == SettingFragment.this.dialog) {
                setStateForSchedularSwitch();
            }
        }
    };

    /**
     * Back or an outside touch cancels the dialog, which turns the switch off and stores the
     * scheduler as off. Leaving without Apply therefore leaves the scheduler disabled, even though
     * it was just switched on.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void onCancel(DialogInterface dialog) {
            if (dialog == SettingFragment.this.dialog) {
                SettingFragment.this.scheduler.setChecked(false);
                Utility.setPauseSchedular(SettingFragment.this.getActivity(), false);
            }
        }
    };

    /**
     * The scheduler dialog and its two buttons are built before the preferences are found, because
     * the scheduler listener below wires listeners onto those buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Highest volume index of the music stream, read once per creation.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        dialog = new Dialog(getActivity(),R.style.DialogTransparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.schedulerlayout);
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnCancelListener(cancelListener);

        bindObjectsFromXML();


        // Lollipop and later load preferencelayout, and older releases load prelollipop_prefrence.
        // Everything after this line assumes the same keys exist in whichever file was loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d("sound", "okkkkk");
            addPreferencesFromResource(R.xml.preferencelayout);
        } else {
            Log.d("sound", "okggggg");
            addPreferencesFromResource(R.xml.prelollipop_prefrence);
        }

        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        time = (StopSoundPrefrence) findPreference(STOP_SOUND_PREFERENCE);
        autoStart = (SwitchPreference) findPreference(AUTO_START_PREFERENCE);
        autoStopSwitchPreference = (SwitchPreference) findPreference(AUTO_STOP_PREFERENCE);

        scheduler = (SwitchPreference) findPreference(SCHEDULER_PREFERENCE);

        sensivity = (SettingPrefrence) findPreference(SENSIVITY__PREFERENCE);
        AppLogger.d(TAG,"vibrationcheck" + Utility.getVibrationChoice(getActivity()));

        view = getActivity().findViewById(R.id.main_content);

        // Defaults to true when the key has never been written. The value is copied into Utility
        // on every creation, so Utility agrees with the switch even before the user touches it.
        Boolean isAuto = sharedPreferences.getBoolean(AUTO_START_PREFERENCE, true);
        Utility.setAutoStart(getActivity(), isAuto);


        //scheduler switch
        scheduler.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            // Stores the new switch state first, then reads it back from Utility to pick a branch.
            // On, it prepares and shows the scheduler dialog and wires Apply. Off, it stops the
            // app's scheduled state and cancels both alarms. Returning true lets the
            // SwitchPreference keep the new value.
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // newValue is a Boolean from the SwitchPreference. String.valueOf followed by
                // Boolean.valueOf turns it back into a boolean, so true becomes "true" and then
                // true.
                Utility.setPauseSchedular(getActivity(), Boolean.valueOf(String.valueOf(newValue)));
                AppLogger.d(TAG, "setOnPreferenceChangeListener call");

                if (Utility.isPauseSchedularConfigured(getActivity())) {
                    AppLogger.d(TAG,"setOnPreferenceChangeListener inside if");
                    Snackbar.make(view, getActivity().getResources().getString(R.string.scheduler_discription), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // Both calls reload weekdays from Utility. getButtonStatus also creates fresh
                    // startCalendar and stopCalendar objects from the stored millis, and the time
                    // pickers wired below edit those new objects.
                    getStateOfViewFromPreferences();
                    getButtonStatus();

                    //Days ListView
                    String[] days = getResources().getStringArray(R.array.days);
                    // The dialog is reused, so the mode, adapter and listeners are set again on
                    // every opening. A new adapter also clears the checks left from the previous
                    // opening.
                    final ListView dayList = (ListView) dialog.findViewById(R.id.daysList);
                    dayList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    dayList.setPadding(0, 0, 0, 0);
                    dayList.setDividerHeight(3);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, days);
                    dayList.setAdapter(adapter);


                    //Button
                    applyButton = (Button) dialog.findViewById(R.id.apply_button);
                    // Checks each row whose stored flag is 1. For example, {0,1,0,0,0,0,1} checks
                    // rows 1 and 6.
                    weekdays = Utility.getWeekDaysForAlarm(getActivity());
                    for (int i = 0; i < weekdays.length; i++) {
                        if (weekdays[i] == 1) {
                            dayList.setItemChecked(i, true);
                        }
                    }

                    // In multiple-choice mode the ListView flips the row's checked state before
                    // this listener runs, so isChecked already reflects the new state. That state
                    // is copied into weekdays only.
                    dayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            view.setSelected(true);
                            CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
                            Log.d("weekday", "days" + position + checkedTextView.isChecked());
                            if (checkedTextView.isChecked()) {
                                weekdays[position] = 1;
                                Log.d("weekday", "daysif" + position + checkedTextView.isChecked() + list[position]);

                                return;
                            } else {
                                weekdays[position] = 0;
                                Log.d("weekday", "dayselse" + position + checkedTextView.isChecked() + list[position]);


                            }
                        }

                    });

                    // Passes the current Calendar instances, so a picked time is written straight
                    // into the objects Apply reads later.
                    startTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialog(startTime, startCalendar);

                        }
                    });

                    stopTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            showDialog(stopTime, stopCalendar);
                        }

                    });

                    // The Apply listener below is attached in the same main-thread pass as show,
                    // before any click on the dialog can be handled.
                    dialog.show();

                    applyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops at the first selected day. With weekdays {0,0,1,1,0,0,0},
                            // list[2] becomes 1, isWeekDaySelected becomes true and index 3 is
                            // never visited.
                            for (int i = 0; i < weekdays.length; i++) {
                                if (weekdays[i] == 1) {
                                    list[i] = 1;
                                    Log.d("weekday", "isWeekday" + i + list[i]);
                                    isWeekDaySelected = true;
                                    break;
                                }
                            }
                            // Needs both calendars and at least one chosen day. Otherwise only the
                            // weekdays_failure message is shown and the dialog stays open.
                            if (startCalendar != null && stopCalendar != null && isWeekDaySelected) {

                                boolean isStartAndStopNotDefiend = false;

                                // A label still equal to its default text means no time was
                                // picked, since onTimeSet replaces the label and
                                // setStateForSchedularSwitch resets it when no alarm is stored.
                                if (startTime.getText().equals(getResources().getString(R.string.start_time))
                                        || stopTime.getText().equals(getResources().getString(R.string.stop_time)))
                                    isStartAndStopNotDefiend = true;

                                // Compares the displayed HH:mm text, so two equal clock times
                                // count as the same even if the Calendar dates differ.
                                boolean isStartAndStopSame = startTime.getText().equals(stopTime.getText());

                                if(isStartAndStopNotDefiend){
                                    Snackbar.make(view, getActivity().getString(R.string.set_start_stop_time), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }

                                else if(isStartAndStopSame){
                                    Snackbar.make(view, getActivity().getResources().getString(R.string.time_cannot_be_same), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                                else {

                                    Resources resources = getActivity().getResources();

                                    // Each time is stored twice under string-resource keys: as
                                    // epoch millis and as padded HH:mm text from getTimeAsString.
                                    Utility.addTimeToPreferences(getActivity(), resources.getString(R.string.start_time),
                                            startCalendar.getTimeInMillis(), resources.getString(R.string.start_time_hour_minute),
                                            getTimeAsString(startCalendar));

                                    Utility.addTimeToPreferences(getActivity(), resources.getString(R.string.stop_time),
                                            stopCalendar.getTimeInMillis(), resources.getString(R.string.stop_time_hour_minute),
                                            getTimeAsString(stopCalendar));

                                    //save the selected weekdays to preferences
                                    Utility.addWeekDaysToPreferences(weekdays);

                                    Utility.setPauseSchedular(getActivity(), true);

                                    //set the alarm
                                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                                    //cancel the old pending intents of alarmManager if any cancelling for start time
                                    alarmManager.cancel(getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_START, REQUEST_CODE_START_ALARM));


                                    //cancel the old pending intents of alarmManager if any cancelling for stop time
                                    alarmManager.cancel(getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_STOP, REQUEST_CODE_END_ALARM));

                                    // When Utility.shouldServiceStart is false, the start action
                                    // is broadcast at once instead of scheduling a start alarm.
                                    // Otherwise a daily start alarm is set. The stop alarm is
                                    // scheduled in both cases.
                                    if(!Utility.shouldServiceStart(getActivity())){
                                        AppLogger.d(TAG, "alarm is on in setting");
                                        getActivity().sendBroadcast(new Intent(AlarmBroadCastReceiver.ALARM_ACTION_START));
                                    }
                                    else {
                                        // Inexact repeating alarms may be shifted by the system to
                                        // batch them. A first trigger time already in the past
                                        // fires soon after it is set, then roughly every
                                        // INTERVAL_DAY.
                                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(),
                                                AlarmManager.INTERVAL_DAY, getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_START, REQUEST_CODE_START_ALARM));
                                    }

                                    //setting alarm manager for stop time
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, stopCalendar.getTimeInMillis(),
                                            AlarmManager.INTERVAL_DAY, getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_STOP, REQUEST_CODE_END_ALARM));

                                    //setting ui for checkbox.
                                    String checkBoxName = getActivity().getResources().getString(R.string.disable_app_every);
                                    // Records the checkbox state under the disable_app_every
                                    // string, set to true here.
                                    Utility.setCheckBoxStateToPreferences(getActivity(), checkBoxName, true);

                                    //show confirmation
                                    Snackbar.make(view, getActivity().getResources().getString(R.string.apply_discription), Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    // Dismissing runs dismissListener, which rereads the times
                                    // just stored into the button labels.
                                    dialog.dismiss();
                                }

                                // Cleared only on this path. If a day was found but a calendar was
                                // null, the flag stays true until the next Apply that reaches
                                // here.
                                isWeekDaySelected = false;
                            } else {
                                Snackbar.make(view, getActivity().getResources().getString(R.string.weekdays_failure), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        }
                    });

                } else {
                    AppLogger.d(TAG, "setOnPreferenceChangeListener inside else");
                    Log.d(TAG, "DISABLE APP UNCHECKED");

                    // Switching off broadcasts the stop action immediately. It then clears the
                    // in-memory day flags, though the stored days are not rewritten in this
                    // branch.
                    getActivity().sendBroadcast(new Intent(AlarmBroadCastReceiver.ALARM_ACTION_STOP));


                    //clear the selected weekdays
                    for (int i = 0; i < weekdays.length; i++) {
                        weekdays[i] = 0;
                        Log.d("sins", "disable app" + weekdays[i]);
                    }

                    // Marks the service as started in Utility before both pending alarms are
                    // cancelled.
                    Utility.setServiceStarted(true);

                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

                    // Builds PendingIntents with the same action and request-code pairs used when
                    // setting, so cancel matches the alarms set by Apply.
                    alarmManager.cancel(getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_START, REQUEST_CODE_START_ALARM));

                    //cancel the old pending intents of alarmManager if any cancelling for stop time
                    alarmManager.cancel(getPendingIntent(AlarmBroadCastReceiver.ALARM_ACTION_STOP, REQUEST_CODE_END_ALARM));

                    // Stores the checkbox state equal to the new switch value, which is false in
                    // this branch.
                    Utility.setCheckBoxStateToPreferences(getActivity(),getActivity().getResources()
                            .getString(R.string.disable_app_every),Boolean.valueOf(String.valueOf(newValue)));
                }

                return true;
            }
        });

        autoStart.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Mirrors the auto-start switch into Utility, converting the Boolean the same way
                // as the scheduler listener.
                Utility.setAutoStart(getActivity(), Boolean.valueOf(String.valueOf(newValue)));
                return true;
            }
        });

        autoStopSwitchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Casts newValue straight to Boolean, which works because a SwitchPreference
                // reports its value as a Boolean.
                Utility.setAutoPaused(SettingFragment.this.getActivity().getBaseContext(), (Boolean) newValue);
                return true;
            }
        });

        // Builds a new timeout dialog on every click with five fixed choices. The stored choice is
        // checked if it matches one of them. Apply stores the clicked value, or the current one if
        // nothing was clicked. Returning true marks the click as handled.
        time.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Snackbar.make(view, getActivity().getResources().getString(R.string.stopsound_description), Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();

                timedialog = new Dialog(getActivity(),R.style.DialogTransparent);
                timedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                timedialog.setContentView(R.layout.stop_sound_layout);


                String timeValue[] ={"5","10","15","20","25"};
                final ListView timeList = (ListView) timedialog.findViewById(R.id.timeList);
                timeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                timeList.setPadding(0, 0, 0, 0);
                timeList.setDividerHeight(3);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_single_choice,timeValue);
                timeList.setAdapter(adapter);



                // Compares the stored choice as text against each row. A stored value not in the
                // list leaves no row checked.
                for(int i=0; i<timeList.getCount();i++){
                    AppLogger.d(this.getClass().getName(), "outside timeList" + String.valueOf( Utility.getTheRingtoneTimeoutChoice())+timeValue[i]);
                if((String.valueOf( Utility.getTheRingtoneTimeoutChoice())).equals(timeValue[i])){
                    AppLogger.d(this.getClass().getName(), "inside timeList");
                   timeList.setItemChecked(i,true);
                }
                 }
                timedialog.show();

                applyButton = (Button) timedialog.findViewById(R.id.apply_button);

                // In single-choice mode the clicked row is already checked when this runs, so its
                // text becomes the pending choice. The else branch falls back to the stored value.
                timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
                        if (checkedTextView.isChecked()) {
                             selected_time_value = (String) checkedTextView.getText();
                        }
                        else
                            selected_time_value = String.valueOf((Utility.getTheRingtoneTimeoutChoice()));
                    }
                });

                applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Null only if no row has been clicked since the fragment was created. A
                        // value from an earlier opening of the dialog is reused as is. parseInt
                        // succeeds because every row holds plain digits.
                        if (selected_time_value == null)
                            selected_time_value = (String.valueOf((Utility.getTheRingtoneTimeoutChoice())));

                        Utility.setTheRingtoneTimeoutChoice(Integer.parseInt(selected_time_value));
                        time.setValueForValueTextView(String.valueOf((Utility.getTheRingtoneTimeoutChoice())));
                        // Records the applied value in lastAlarmTime after it has been stored.
                        selectTime(Utility.getTheRingtoneTimeoutChoice());
                        Snackbar.make(view, getActivity().getResources().getString(R.string.stopsound_apply), Snackbar.LENGTH_SHORT)
                                .setAction("Action", null).show();
                        timedialog.dismiss();
                    }
                });

                return true;

            }
        });

        // The local dialog shadows the scheduler dialog field, so this dialog is separate and
        // rebuilt on every click. textview1 comes from the activity's layout, not from the dialog.
        // Returning false leaves the click unhandled, so the preference's own click handling still
        // runs.
        sensivity.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sensivitychecklayout);
                textview1 = (TextView) getActivity().findViewById(R.id.sensivityvalue);
                textview1.setText(Utility.getProgress() + "%");

                SensitivityHandleView sensivityhandleview = new SensitivityHandleView(getActivity(), dialog, textview1);
                sensivityseekbar = (DiscreteSeekBar) dialog.findViewById(R.id.seekbarSensitivity);
                sensivityhandleview.refresh();
                // The transformer runs whenever the bar formats a value, so it also updates the
                // percentage text in the dialog, for example 42 shows "42%".
                sensivityseekbar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                    @Override
                    public int transform(int value) {
                        textviewProgress = (TextView) dialog.findViewById(R.id.sensivitytext);
                        textviewProgress.setText(value + "%");
                        return value;
                    }
                });
                sensivityseekbar.setProgress(Utility.getProgress());
                sensivityseekbar.setMax(100);
                textviewCountDownMessage = (TextView) dialog.findViewById(R.id.sensDetectCountDown);

                checkButton = (Button) dialog.findViewById(R.id.buttonDetect);

                saveButton = (Button) dialog.findViewById(R.id.buttonSave);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //save the change to setting and UI
                        Utility.setProgress(sensivityseekbar.getProgress());
                        // Progress is written to Utility first, then read back into both the
                        // preference's value and the activity's label, so all three agree.
                        sensivity.value = Utility.getProgress();
                        textview1.setText(Utility.getProgress() + "%");
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return false;
            }
        });

        // The same listener is registered again in onResume and removed in onPause.
        // SharedPreferences keeps one entry per listener object, so repeat registrations do not
        // add duplicates.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Receives every shared-preference change while registered and does nothing with it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    /**
     * With no stored alarm, per Utility.isAlarmSet, the switch goes off and both buttons get their
     * default labels. Apply relies on those labels to detect times that were never picked.
     * Otherwise the buttons show the stored start and end times.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setStateForSchedularSwitch() {
        AppLogger.d(TAG, "setStateForSchedularSwitch");

        if (!Utility.isAlarmSet(getResources())) {
            scheduler.setChecked(false);

            AppLogger.d(TAG, "setStateForSchedularSwitch inside if");
            //reset to default text
            startTime.setText(getResources().getString(R.string.start_time));

            stopTime.setText(getResources().getString(R.string.stop_time));


        } else {

            AppLogger.d(TAG, "setStateForSchedularSwitch inside else");
            //show the start and stop time in the scheduler button
            long startvalue = Utility.getStartTime(getActivity());
            startTime.setText(Utility.convertLongTimeToString(startvalue));

            long stopvalue = Utility.getEndTime(getActivity());
            stopTime.setText(Utility.convertLongTimeToString(stopvalue));

            // Only prints the current time to standard output and changes no state.
            Calendar c = Calendar.getInstance();
            System.out.println("Current time => "+c.getTime());

        }
    }

    /**
     * Sets the auto-stop switch from the paused state stored in Utility.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setStateForAutoStopSwitch() {

        autoStopSwitchPreference.setChecked(Utility.isAutoPaused(getActivity()));
    }


    /**
     * Runs on every resume, so labels and switches reflect stored values even when changes were
     * made elsewhere.
     */
    private void refreshUI() {
        setStateForSchedularSwitch();
        setStateForAutoStopSwitch();
    }

    /**
     * Resyncs the switches with stored state, then starts listening for preference changes until
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Stops preference-change callbacks while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     * Copies the argument into timevalue only for 5, 10, 15, 20 or 25, and any other value leaves
     * timevalue unchanged. lastAlarmTime always takes the argument, so selectTime(7) leaves
     * timevalue as it was and sets lastAlarmTime to 7.
     */
    private void selectTime(int time) {

        switch (time) {
            case 5:
                timevalue = 5;
                break;
            case 10:
                timevalue = 10;
                break;
            case 15:
                timevalue = 15;
                break;
            case 20:
                timevalue = 20;
                break;
            case 25:
                timevalue = 25;
                break;
        }
        lastAlarmTime = time;
        Log.d("sound", "last" + lastAlarmTime);
    }

    /**
     * Shows the ringtone's title, or "Silent" when RingtoneManager returns null for the URI.
     */
    private void updateRingtoneSummary(RingtonePreference preference, Uri ringtoneUri) {
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), ringtoneUri);
        if (ringtone != null) {
            preference.setSummary(ringtone.getTitle(getActivity()));
        } else {
            preference.setSummary("Silent");
        }
    }

    /**
     * Casts the preference to RingtonePreference and newValue to String. Any other preference or
     * value type throws ClassCastException.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        updateRingtoneSummary((RingtonePreference) preference, Uri.parse((String)newValue));
        return true;
    }

    /**
     * Each call makes a new picker fragment and hands it the button and Calendar by reference, so
     * onTimeSet updates the label and the calendar passed here.
     */
    private void showDialog(Button textview, Calendar calendar) {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setValues(textview, calendar);
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
    }

    /**
     * An explicit Intent to the receiver carries the action. FLAG_UPDATE_CURRENT returns the
     * existing PendingIntent for an equal Intent and request code, updating its extras, so
     * repeated calls yield a PendingIntent that AlarmManager can match.
     */
    private PendingIntent getPendingIntent(String timerAction, int requestCode) {

        Intent startalarmintent = new Intent(getActivity(), AlarmBroadCastReceiver.class);
        Log.d("sins", "intent");
        startalarmintent.setAction(timerAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestCode, startalarmintent,PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private void getStateOfViewFromPreferences() {

        //setting weekdays ui
        weekdays = Utility.getWeekDaysForAlarm(getActivity());
        // toString on an int array logs its type and identity hash, not its contents.
        Log.d("getting", weekdays.toString());
    }


    /**
     * Uses 24-hour fields, so 2:07 PM becomes "14:07" whatever the device's clock format.
     */
    private String getTimeAsString(Calendar calendar) {

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        return getTime(hours, minutes);
    }

    /**
     * Pads each part to two digits: hour 7 with minute 30 gives "07:30", and hour 13 with minute 5
     * gives "13:05".
     */
    private String getTime(int hourOfDay, int minute) {

        String time = "";
        if (hourOfDay < 10)
            time = "0" + hourOfDay + ":";
        else
            time = time + hourOfDay + ":";

        if (minute < 10)
            time = time + "0" + minute;
        else
            time = time + minute;
        return time;
    }

    private void getButtonStatus() {

        //setting weekdays ui
        weekdays = Utility.getWeekDaysForAlarm(getActivity());


        //setting starttime ui

        long timeInMillis = Utility.getTimeFromPreferences(getActivity(), getActivity().getResources().getString(R.string.start_time));
        // New Calendar objects replace any earlier ones, so pickers opened after this edit these
        // instances.
        startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(timeInMillis);

        //setting stoptime ui
        timeInMillis = Utility.getTimeFromPreferences(getActivity(), getActivity().getResources().getString(R.string.stop_time));
        stopCalendar = Calendar.getInstance();
        stopCalendar.setTimeInMillis(timeInMillis);
    }


    /**
     * Returns the ringtone title for the URI, or the same marker text when the URI is null or no
     * ringtone is found.
     */
    private String getTheName(String uri) {

        Ringtone r;
        String s;

            if(uri!=null) {
                Uri notification = Uri.parse(uri);
                r = RingtoneManager.getRingtone(getActivity(), notification);

                if (r != null)
                    s = r.getTitle(getActivity());
                else
                    s = "NO--RINGTONE--SET";
            }
             else
                s = "NO--RINGTONE--SET";

        return s;
    }


    /**
     * Receives its target button and Calendar through setValues, which must be called before show.
     * onTimeSet writes to both.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        private TextView textview;
        private Calendar calendar;


        public void setValues(Button textview, Calendar calendar) {

            this.textview = textview;
            this.calendar = calendar;
        }

        /**
         * The picker opens at the current time, not at the time held by the Calendar it will
         * update.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // The picker uses 24-hour mode only if the device does, while onTimeSet always writes
            // a 24-hour label.
            TimePickerDialog timePicker = new TimePickerDialog(getActivity(), R.style.Theme_Dialog,this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
            return timePicker;
        }

        /**
         * Pads both fields to two digits, so hourOfDay 9 with minute 5 shows "09:05". Only the
         * hour and minute change, and seconds go to 0. The date stays whatever the Calendar held,
         * the stored time's date as getButtonStatus loaded it.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            String time = "";
            if (hourOfDay < 10)
                time = "0" + hourOfDay + ":";
            else
                time = time + hourOfDay + ":";

            if (minute < 10) {
                time = time + "0" + minute;
            } else {
                time = time + minute;
            }
            textview.setText(time);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
        }
    }

    /**
     * Listens only for UPDATE_UI_ACTION, and only between onStart and onStop.
     */
    private void registerAlarmBroadcast(){

        IntentFilter filter = new IntentFilter(UPDATE_UI_ACTION);
        getActivity().registerReceiver(alarmBroadCastReceiver, filter);
    }

    private void unRegisterAlarmBroadcast(){
        getActivity().unregisterReceiver(alarmBroadCastReceiver);
    }

    private BroadcastReceiver alarmBroadCastReceiver = new BroadcastReceiver() {
        // Any matching broadcast rereads the sensitivity, stop-sound and scheduler values from
        // Utility.
        @Override
        public void onReceive(Context context, Intent intent) {
        updateUI();
        }
    };


}
