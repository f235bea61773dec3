package com;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Builds the app's snackbars.
 */
public class CMSnackbar {

    public static Snackbar make(View view, CharSequence text, int duration) {
        return Snackbar.make(view, text, duration);
    }
}
