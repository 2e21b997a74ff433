/*
 * Widget provider that routes broadcasts by action string. Refresh runs an update for one widget,
 * edit opens WidgetEditPreference, and the order and customer clicks open MainActivity on the
 * matching list for the widget's connection. Updates are handed to WidgetUpdateTask, and deleting
 * a widget clears that widget's own preferences file.
 */
package com.tordabex.app_widget.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.tordabex.MainActivity;
import com.tordabex.app_widget.preferences.WidgetEditPreference;

import timber.log.Timber;

public class MobileAssistantWidgetMain extends AppWidgetProvider {

    /**
     * Returns the widget's connection id, moving an older per-widget key to the plain key on first
     * read. For widget 12 with widget_conn_config12 set to 5, it stores 5 under
     * widget_conn_config, removes the old key and returns 5; later calls read 5 from the plain
     * key. A missing value gives 0, and a non-numeric one makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int readConnectionId(SharedPreferences appWidgetPreferences, int widgetId) {
        //read connection id
        int connectionId = Integer.valueOf(appWidgetPreferences.getString("widget_conn_config" + widgetId, "0"));
        if (connectionId > 0) {
            //if this widget not first in widgets connection id will change
            SharedPreferences.Editor setti_1 = appWidgetPreferences.edit();
            setti_1.putString("widget_conn_config", String.valueOf(connectionId));
            setti_1.remove("widget_conn_config" + widgetId);
            setti_1.apply();
        } else {
            connectionId = Integer.valueOf(appWidgetPreferences.getString("widget_conn_config", "0"));
        }

        return connectionId;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        try {
            for (int appWidgetId : appWidgetIds) {
                context.getSharedPreferences("Widget_Prefs_" + appWidgetId, Context.MODE_PRIVATE).edit().clear().apply();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The base class runs first so standard widget broadcasts still reach onUpdate and
        // onDeleted; the checks below then act only on intents that carry a valid widget id.
        super.onReceive(context, intent);

        Bundle intentBundle = intent.getExtras();
        if (intentBundle == null) return;
        int widgetId = intentBundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {

            if (intent.getAction().equals("refresh widget")) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    onUpdate(context, widgetManager, new int[] {widgetId});
                return;
            }

            if (intent.getAction().equals("edit widget click")) {
                Intent inList = new Intent(context, WidgetEditPreference.class);
                inList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inList.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                inList.setAction("edit widget click");
                context.startActivity(inList);
                return;
            }

            if (intent.getAction().equals("open order click") || intent.getAction().equals("open customer click")) {
                SharedPreferences appWidgetPreferences = context.getSharedPreferences("Widget_Prefs_" + widgetId, Context.MODE_PRIVATE);

                int connectionId = readConnectionId(appWidgetPreferences, widgetId);

                Intent inList = new Intent(context, MainActivity.class);
                // setFlags replaces all flags, so it must come before addFlags; otherwise
                // NEW_TASK, which is needed to start an activity from a receiver context, would be
                // lost.
                inList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                inList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The action is just the current time in milliseconds; MainActivity learns what to
                // open from the extras.
                inList.setAction(Long.toString(System.currentTimeMillis()));

                inList.putExtra("open_connection_id", connectionId);
                if (intent.getAction().equals("open order click")) {
                    inList.putExtra("open_list", "open_ordersFragment");
                } else {
                    inList.putExtra("open_list", "open_customersFragment");
                }

                context.startActivity(inList);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        final Intent inWorkerUpdate = new Intent();

        // This intent is never sent; it only carries the ids, which WidgetUpdateTask reads back
        // from the appWidgetId extra.
        inWorkerUpdate.putExtra("appWidgetId", appWidgetIds);
        inWorkerUpdate.setData(Uri.parse(inWorkerUpdate.toUri(Intent.URI_INTENT_SCHEME)));

        new WidgetUpdateTask(context, appWidgetIds, inWorkerUpdate).execute();
    }
}
