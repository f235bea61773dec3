/*
 * Drives the home-screen widget. onUpdate builds one RemoteViews whose image follows
 * Utility.isServiceStarted and whose tap sends ACTION_WIDGET_TAP back to this provider. onReceive
 * turns that tap into a start or a stop of WhistleMonitoringService. pushWidgetUpdate applies the
 * view to every widget instance of this provider.
 */
package com.lorlavan.fendedor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget: shows widget_icon_on while the service is started, widget_icon_off else; a
 * tap starts a stopped service and stops a started one.
 */
public class MyWidgetProvider extends AppWidgetProvider {
    public static final String ACTION_WIDGET_TAP = "com.lorlavan.fendedor.widget.tap";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard widget broadcasts, such as routing updates
        // to onUpdate; the tap action is handled after it.
        super.onReceive(context, intent);
        if (ACTION_WIDGET_TAP.equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, WhistleMonitoringService.class);
            if (Utility.isServiceStarted()) {
                // The flag is cleared before the stop, so a widget redrawn right after shows the
                // off icon; the start path leaves the flag as it is.
                Utility.setServiceStarted(false);
                context.stopService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        widgetView.setImageViewResource(R.id.wigdetImage,
                Utility.isServiceStarted() ? R.drawable.widget_icon_on : R.drawable.widget_icon_off);
        widgetView.setOnClickPendingIntent(R.id.wigdetImage, buildButtonPendingIntent(context));
        pushWidgetUpdate(context, widgetView);
    }

    public static PendingIntent buildButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, MyWidgetProvider.class);
        intent.setAction(ACTION_WIDGET_TAP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
        // refreshed with this intent, instead of creating a new one per call.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class)), remoteViews);
    }
}
