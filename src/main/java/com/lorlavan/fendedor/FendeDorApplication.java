/*
 * Installs multidex before anything else loads, then in onCreate initialises the imported SDK,
 * asks LocalizationModel to apply the selected locale, and starts Crashlytics through Fabric. It
 * also publishes itself as a static shared instance.
 */
package com.lorlavan.fendedor;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.appjolt.sdk.Appjolt;
import com.crashlytics.android.Crashlytics;
import com.lorlavan.fendedor.Localization.ILocaleApplication;
import com.lorlavan.fendedor.Localization.LocalizationModel;

import io.fabric.sdk.android.Fabric;

public class FendeDorApplication extends MultiDexApplication implements ILocaleApplication {


    private static FendeDorApplication sharedInstance;
    private Crashlytics crashlytics;
    private LocalizationModel localizationModel;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Appjolt.init(this);
        setupLocalization();
        crashlytics = new Crashlytics();
        // The shared instance is assigned only in onCreate, so getSharedApplication returns null
        // before then.
        sharedInstance = this;
        Fabric.with(this, crashlytics);
        super.onCreate();

    }

    private void setupLocalization() {
        localizationModel = new LocalizationModel(getApplicationContext());
        localizationModel.setAppLocaleToSelected();

    }

    public Crashlytics getCrashLytics() {
        return crashlytics;
    }

    public static ILocaleApplication getSharedApplication() {
        return sharedInstance;
    }

    @Override
    public LocalizationModel getLocalizationModel() {
        return localizationModel;
    }
}
