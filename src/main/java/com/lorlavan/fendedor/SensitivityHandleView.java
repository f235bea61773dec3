/*
 * Runs a sensitivity-calibration dialog around SoundMeter. The detect button starts an
 * auto-configuration run when no meter is held. When a meter from an earlier run is still held,
 * the button instead stops its playback and restores the button label and percentage text.
 * SoundMeter reports back through the SensitivityListener callbacks. These switch the buttons and
 * countdown text, store an accepted level through Utility, and refresh the cached amplitude
 * values. Closing the dialog cancels any configuration in progress and stops playback.
 */
package com.lorlavan.fendedor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlavan.fendedor.fragments.navigation.SettingFragment;
import com.logger.log.AppLogger;
import com.logger.log.Log;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Implements NotifyMaxAmpChoice so that SoundMeter can call maxAmpChanged whenever the stored
 * maximum amplitude changes.
 */
public class SensitivityHandleView implements SoundMeter.NotifyMaxAmpChoice {
    private DiscreteSeekBar seekbarSensitivity;
    private Button buttonDetect, saveButton;
    private float maxVolume;
    /**
     * A non-null value means a configuration run was started and the detect button has not yet
     * stopped it, and the click handler branches on this.
     */
    private SoundMeter soundMeter = null;
    private TextView textviewProgress, textviewSensMessage, textviewCountDownMessage;
    private float selectedSensitivity;
    private Dialog view;
    private float maxProgress;
    AudioManager audioManager;
    private SettingFragment settingFragment;
    private Fragment fragment;
    private int currentVolume;
    /**
     * Set to true when a click stopped a held meter and to false when a click started a new
     * configuration run.
     */
    public static boolean sense = false;
    Context context;
    TextView textView;

    public SensitivityHandleView(Context context, final Dialog view, final TextView textView) {
        this.view = view;
        this.context = context;
        this.textView = textView;
        maxProgress = Utility.getMaxAmplitude();
        buttonDetect = (Button) this.view.findViewById(R.id.buttonDetect);
        saveButton = (Button) view.findViewById(R.id.buttonSave);
        seekbarSensitivity = (DiscreteSeekBar) view.findViewById(R.id.seekbarSensitivity);
        registerViewListeners(context);
        // The cancel and dismiss listeners do the same thing, so the measurement and playback end
        // however the dialog closes.
        view.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SoundMeter.cancelConfiguration();
                stopSoundIfCan();
            }
        });
        view.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SoundMeter.cancelConfiguration();
                stopSoundIfCan();
            }
        });
        textviewCountDownMessage = (TextView) view.findViewById(R.id.sensDetectCountDown);
        refresh();
        // Registration comes last, after the views and the cached values are ready, so that
        // maxAmpChanged can call refresh.
        SoundMeter.setNotifyAmpChangeListener(this,context);// Register listener

    }

    private void registerViewListeners(final Context context) {
        buttonDetect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The lock-activity flag is cleared on every click. It is set back to true only
                // when the label showed the done text, when a finished countdown had a meter, or
                // in stopSoundIfCan.
                Utility.canShowLockActivity = false;
                Log.d("valueg","inside Button");
                boolean isMeasuring = SoundMeter.isMeasuring();
                // Clicks while SoundMeter reports a measurement in progress do nothing except
                // clear the lock flag.
                if (!isMeasuring) {
                    if (soundMeter != null) {
                        soundMeter.pauseSong();
                        soundMeter = null;
                        // The done text is set only by the finished countdown callback, so only a
                        // completed run turns the lock activity back on here.
                        if (buttonDetect.getText().equals(context.getString(R.string.done_text))) {
                            Log.d("sound","doneYes");
                            Utility.canShowLockActivity = true;
                        }
                        buttonDetect.setText(context.getResources().getString(R.string.check_text));
                        textView.setText(Utility.getProgress() + "%");
                        Log.d("valueg","myturn"+seekbarSensitivity.getProgress());
                        sense = true;
                    } else {
                        sense = false;
                        configureSensitivity();
                        // Both buttons stay hidden during the countdown and come back in
                        // soundMeasurement or when the countdown finishes.
                        buttonDetect.setVisibility(View.INVISIBLE);
                        saveButton.setVisibility(View.INVISIBLE);
                        textviewCountDownMessage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void stopSoundIfCan() {
        if (soundMeter != null) {
            soundMeter.pauseSong();
            // The field is not cleared here, so a later click still takes the stop branch.
            Utility.canShowLockActivity = true;
        }
    }

    public void refresh() {
        maxProgress = Utility.getMaxAmplitude();
        selectedSensitivity = Utility.getRealAmpChoice();
        AppLogger.d("Max progress", "" + maxProgress);
    }

    public void configureSensitivity() {
        boolean isMeasuring = SoundMeter.isMeasuring();
        if (!isMeasuring) {
            // Passes the seekbar position to SoundMeter through a static field, which both
            // callbacks reset when they finish.
            SoundMeter.sensitivityProgress = seekbarSensitivity.getProgress();

            SoundMeter soundMeter = SoundMeter.configureSensitivity(context, new SoundMeter.SensitivityListener() {
                public void soundMeasurement(float sensitivityMaxLevel) {
                    // The level is truncated before the check, so 2.9 becomes 2 and is rejected,
                    // while 3.0 becomes 3 and is accepted.
                    if (isAmpChoiceAcceptableFromAutoConfiguration(sensitivityMaxLevel)) {
                        Toast.makeText(context, "Sensitivity has been configured",
                                Toast.LENGTH_SHORT).show();
                         Log.d("soundsense","configursensvity");
                        Utility.setMaxAmpChoiceFromAuto(sensitivityMaxLevel);
                        refresh();
                        AppLogger.d("Maximum Amp callback", "" + sensitivityMaxLevel);
                    } else {
                        Toast.makeText(context, "Your whistle sound is so weak \n Please try again",
                                Toast.LENGTH_SHORT).show();
                    }
                    buttonDetect.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                    textviewCountDownMessage.setVisibility(View.INVISIBLE);
                    SoundMeter.resetSensitivityProgress();
                }

                @Override
                public void ringing() {

                }

                @Override
                public void countDownTimer(int tick, boolean isFinished) {
                    if(isFinished){
                        // The done label is shown only if configureSensitivity stored the returned
                        // meter. Without it, the next click starts a new run instead of stopping
                        // one.
                        if (SensitivityHandleView.this.soundMeter != null) {
                            buttonDetect.setText(context.getResources().getString(R.string.done_text));
                            SoundMeter.resetSensitivityProgress();
                            Utility.canShowLockActivity = true;
                        }
                        textviewCountDownMessage.setVisibility(View.INVISIBLE);
                        buttonDetect.setVisibility(View.VISIBLE);
                        saveButton.setVisibility(View.VISIBLE);
                    }else {
                        String countDownMessage = context.getString(R.string.waiting_text)+" "+tick;
                        textviewCountDownMessage.setText(countDownMessage);
                    }
                }
            }, 100000, true);
            // If SoundMeter returns null, the previously held meter, if any, is kept.
            if (soundMeter != null) {
                this.soundMeter = null;
                this.soundMeter = soundMeter;
            }
        }
    }

    /**
     * Returns true only when the integer part of the value is at least 3.
     */
    public static boolean isAmpChoiceAcceptableFromAutoConfiguration(float value) {
        int valueInt = (int) value;
        return valueInt > 2;
    }

    @Override
    public void maxAmpChanged() {
        refresh();
    }

    /**
     * Only acts while a measurement is running. It shows the detect button but not the save
     * button, and it leaves the held meter in place.
     */
    public void suspendApp() {
        boolean isMeasuring = SoundMeter.isMeasuring();
        if (isMeasuring) {
            SoundMeter.cancelConfiguration();
            buttonDetect.setVisibility(View.VISIBLE);
            textviewCountDownMessage.setText("");
            textviewCountDownMessage.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Resets only the label. The held meter stays, so the next click still takes the stop branch
     * if one exists.
     */
    public void resetValues() {
        buttonDetect.setText(context.getString(R.string.check_text));
    }
    /**
     * With full set to true, the music stream goes to the device maximum. With false, it is set to
     * the app's stored volume choice from Utility. Flags of 0 change the volume without showing
     * the system volume UI.
     */
    public void reqireFullVol(boolean full){
        Log.d("soundsense","ringtone");
        audioManager =  (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        currentVolume = Utility.getTheVolChoiceApp();
        if (full) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)maxVolume, 0);
        }else{
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
        }
    }
}
