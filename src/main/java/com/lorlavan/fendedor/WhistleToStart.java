package com.lorlavan.fendedor;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * The whistle-to-start page: a listening run, the same respond-by-ring run as the sensitivity
 * dialog's Check, with its countdown and result shown on the page.
 */
public class WhistleToStart implements SoundMeter.SensitivityListener {
    /**
     * The run's length as SensitivityHandleView gives it to SoundMeter.configureSensitivity.
     */
    private static final float CONFIGURATION_TIME = 100000;
    public static boolean isConfiguring = false;
    private Activity activity;
    private TextView textViewStatus;

    public WhistleToStart(Activity activity, View view) {
        this.activity = activity;
        textViewStatus = (TextView) view.findViewById(R.id.whistleToStartText);
    }

    public void callConfiguration() {
        isConfiguring = SoundMeter.configureSensitivity(activity, this, CONFIGURATION_TIME, true) != null;
    }

    /**
     * Stops a running run; its finish then shows the prompt again instead of a result.
     */
    public static void cancelConfiguration() {
        if (isConfiguring) {
            isConfiguring = false;
            SoundMeter.cancelConfiguration();
        }
    }

    public void onResume() {
        if (!isConfiguring) {
            textViewStatus.setText(R.string.whistle_to_start_text);
        }
    }

    public void onPause() {
        cancelConfiguration();
    }

    @Override
    public void soundMeasurement(float whistleResult) {
    }

    @Override
    public void ringing() {
    }

    /**
     * SoundMeter finishes with -1 when the whistle was heard and with 0 when the run ran out.
     */
    @Override
    public void countDownTimer(int secondsLeft, boolean shouldFinish) {
        if (!shouldFinish) {
            textViewStatus.setText(activity.getString(R.string.whistle_now, secondsLeft));
        } else if (isConfiguring) {
            isConfiguring = false;
            textViewStatus.setText(secondsLeft == -1 ? R.string.whistle_heard : R.string.whistle_not_heard);
        } else {
            textViewStatus.setText(R.string.whistle_to_start_text);
        }
    }
}
