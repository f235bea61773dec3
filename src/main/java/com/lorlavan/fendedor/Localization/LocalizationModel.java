/*
 * Reads the stored language code from the default shared preferences and builds a Locale from it,
 * or takes the device default when the key is absent. It writes that locale into the resources
 * configuration, so string lookups through this context then use that language.
 */
package com.lorlavan.fendedor.Localization;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language stored under SELECTED_LANGUAGE to the app's resources, or the device's
 * language when none is stored.
 */
public class LocalizationModel {
    public static final String SELECTED_LANGUAGE = "selected_language";
    private Context context;

    public LocalizationModel(Context context) {
        this.context = context;
    }

    public void setAppLocaleToSelected() {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_LANGUAGE, null);
        Locale locale = language == null ? Locale.getDefault() : new Locale(language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
