/*
 * Refreshes home-screen widgets off the main thread. It settles which widget ids to update, then
 * for each one draws the frame from that widget's preferences, finds its store connection,
 * requests store statistics synchronously and shows the figures, falling back to the last cached
 * reply. Every drawing goes through partiallyUpdateAppWidget, so each call changes only the views
 * it touches and the rest of the widget keeps its previous state. Progress, stats and error
 * drawing are separate methods that updateWidget calls in a fixed order.
 */
package com.tordabex.app_widget.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.Magento.MobileAssistant.R;
import com.tordabex.app_widget.DateRangeHelper;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.database.StoreDao;
import com.tordabex.util.ConnectionErrorMapper;
import com.tordabex.util.DateUtils;
import com.tordabex.util.FileUtils;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetUpdateTask extends AsyncTask<Void, Void, Void> implements WidgetUpdateTarget{

    /**
     * Widget ids given to the constructor; they are replaced by the intent's appWidgetId extra
     * whenever an intent is given.
     */
    private int[] widgetIds;
    private Intent intent;
    /**
     * Held weakly so a pending task does not keep the caller's context alive; doInBackground skips
     * all work once the context is gone.
     */
    private WeakReference<Context> contextRef;

    public WidgetUpdateTask(Context context, int[] appWidgetIds, Intent intent){

        this.widgetIds = appWidgetIds;
        this.intent = intent;
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {

        if (contextRef.get() == null) return null;

        if (this.intent != null) {
            try {
                // getIntArrayExtra gives null when the extra is absent, which sends the code to
                // the lookup of every widget below.
                widgetIds = intent.getIntArrayExtra("appWidgetId");
            } catch (Exception e) {
                widgetIds = new int[]{intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)};
            }
        }

        if (widgetIds == null) {
            Resources res = contextRef.get().getResources();
            String package_name = res.getString(R.string.application_package);
            ComponentName thisWidget = null;
            try {
                // The provider class is looked up by name under the package held in a string
                // resource, and all of its placed widgets are updated.
                thisWidget = new ComponentName(contextRef.get(), Class.forName(package_name + ".app_widget.MobileAssistantWidget"));
            } catch (ClassNotFoundException e) {
                Timber.e(e);
            }

            widgetIds = AppWidgetManager.getInstance(contextRef.get()).getAppWidgetIds(thisWidget);
        }

        for (int widgetId : widgetIds) {
            updateWidget(contextRef.get(), widgetId);
        }

        return null;
    }

    /**
     * Redraws the widget frame from its preferences: background color, title, period label and the
     * click targets for settings and refresh, and it hides the progress bar. The figures, the last
     * update time and the open clicks are set only when orderCount is not null, so a call with
     * nulls leaves the numbers already on screen.
     */
    public void updateWidgetStats(Context context, String orderCount, String customerCount,
                                   String orderTotal, int widgetId) {
        SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String curDate = inputDate.format(new Date());

        RemoteViews remoteView = new RemoteViews(context.getApplicationContext()
                .getPackageName(), R.layout.widget_layout);

        remoteView.setViewVisibility(R.id.updateWidgetProgressBar, View.GONE);
        remoteView.setViewVisibility(R.id.updateWidgetImageButton, View.VISIBLE);

        SharedPreferences appWidgetPreferences = context.getSharedPreferences("Widget_Prefs_" + String.valueOf(widgetId), Context.MODE_MULTI_PROCESS);

        // The color is an ARGB hex string for Color.parseColor; the default is black with an alpha
        // of c4.
        String widgetColor = appWidgetPreferences.getString("widget_color", "#c4000000");

        String package_name = context.getApplicationContext().getResources().getString(R.string.application_package);
        Class sub_class;

        //change background
        remoteView.setInt(R.id.widget, "setBackgroundColor", Color.parseColor(widgetColor));

        remoteView.setTextViewText(R.id.config_name, appWidgetPreferences.getString("widget_title", ""));

        // The stored period indexes the widget_dates_period array, so period 0 shows its first
        // label. The text is set to white again because showError paints it red.
        int period = appWidgetPreferences.getInt("widget_date_period", 0);
        String[] periods = context.getResources().getStringArray(R.array.widget_dates_period);
        String stats_range = periods[period];
        remoteView.setTextColor(R.id.date_period, Color.WHITE);
        remoteView.setTextViewText(R.id.date_period, stats_range);

        try {
            sub_class = Class.forName(package_name + ".app_widget.MobileAssistantWidget");

            Intent options;
            PendingIntent optionsPendingIntent;
            options = new Intent(context.getApplicationContext(),sub_class);
            options.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            options.setAction("edit widget click");
            // Setting the intent's own URI as its data makes intents for different widgets
            // unequal, so PendingIntent.getBroadcast with request code 0 returns a separate
            // pending intent per widget instead of reusing the first one with its old widget id.
            options.setData(Uri.parse(options.toUri(Intent.URI_INTENT_SCHEME)));
            optionsPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, options, 0);

            remoteView.setOnClickPendingIntent(R.id.settingsWidgetImageButton, optionsPendingIntent);
        } catch (ClassNotFoundException e) {
            Timber.e(e);
        }

        Intent configIntent;
        PendingIntent configPendingIntent;
        try {
            sub_class = Class.forName(package_name + ".app_widget.MobileAssistantWidget");

            configIntent = new Intent(context.getApplicationContext(),sub_class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            configIntent.setAction("refresh widget");
            configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
            configPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, configIntent, 0);

            remoteView.setOnClickPendingIntent(R.id.updateWidgetImageButton, configPendingIntent);
        } catch (ClassNotFoundException e) {
            Timber.e(e);
        }

        if (orderCount != null) {
            remoteView.setTextColor(R.id.date_period, Color.WHITE);

            remoteView.setTextViewText(R.id.count_orders, orderCount);
            remoteView.setTextViewText(R.id.count_customers, customerCount);
            remoteView.setTextViewText(R.id.total_sales, orderTotal);
            remoteView.setTextViewText(R.id.last_update, DateUtils.formatDbDateTime(curDate));

            Intent updateSales;

            try {
                Class cal_class = Class.forName(package_name + ".app_widget.MobileAssistantWidget");
                updateSales = new Intent(context, cal_class);
            } catch (ClassNotFoundException e) {
                Timber.e(e);
                updateSales = null;
            }

            if (updateSales != null) {
                updateSales.setAction("open order click");
                updateSales.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            }
            // Request code widgetId keeps each widget's pending intent apart. Orders and customers
            // share that code but differ by action, so they still get two distinct pending
            // intents.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, updateSales, 0);

            //orders data
            remoteView.setOnClickPendingIntent(R.id.salesLayout, pendingIntent);
            remoteView.setOnClickPendingIntent(R.id.orderLayout, pendingIntent);
            remoteView.setOnClickPendingIntent(R.id.count_orders_bag, pendingIntent);
            remoteView.setOnClickPendingIntent(R.id.count_orders, pendingIntent);
            remoteView.setOnClickPendingIntent(R.id.count_sales_icon, pendingIntent);
            remoteView.setOnClickPendingIntent(R.id.total_sales, pendingIntent);

            //customers data
            if (updateSales != null) {
                updateSales.setAction("open customer click");
            }
            pendingIntent = PendingIntent.getBroadcast(context, widgetId, updateSales, 0);
            remoteView.setOnClickPendingIntent(R.id.count_customers_bag, pendingIntent);
            remoteView.setOnClickPendingIntent(R.id.count_customers, pendingIntent);
            remoteView.setOnClickPendingIntent(R.id.customerLayout, pendingIntent);
        }

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, remoteView);
    }

    /**
     * Swaps the refresh button for the progress bar while Visible is true and swaps back when it
     * is false, touching no other view.
     */
    public void showProgress(Context context, boolean Visible, int widgetId) {
        RemoteViews remoteView = new RemoteViews(context.getApplicationContext()
                .getPackageName(), R.layout.widget_layout);

        remoteView.setViewVisibility(R.id.updateWidgetProgressBar, Visible ? View.VISIBLE : View.GONE);
        remoteView.setViewVisibility(R.id.updateWidgetImageButton, Visible ? View.GONE : View.VISIBLE);

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, remoteView);
    }

    /**
     * Shows the error text in red in place of the period label, clears the last update time and
     * restores the refresh button; the figures stay as they were.
     */
    public void showError(Context context, String error, int widgetId) {
        RemoteViews remoteView = new RemoteViews(context.getApplicationContext()
                .getPackageName(), R.layout.widget_layout);

        remoteView.setTextColor(R.id.date_period, ContextCompat.getColor(context, R.color.error_red_widget));
        remoteView.setTextViewText(R.id.date_period, error);
        remoteView.setViewVisibility(R.id.updateWidgetProgressBar, View.GONE);
        remoteView.setViewVisibility(R.id.updateWidgetImageButton, View.VISIBLE);
        remoteView.setTextViewText(R.id.last_update, "");

        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, remoteView);
    }

    /**
     * Same lookup as in the widget provider: an id stored under widget_conn_config plus the widget
     * id is moved to the plain key and returned; otherwise the plain key is read, giving 0 when
     * neither is set.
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

    /**
     * Runs on the task's background thread and makes its network request synchronously, so widgets
     * are handled one after another.
     */
    private void updateWidget(Context context, int widgetId) {
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return;

        SharedPreferences appWidgetPreferences = context.getSharedPreferences("Widget_Prefs_" + String.valueOf(widgetId), Context.MODE_MULTI_PROCESS);
        int connectionId = readConnectionId(appWidgetPreferences, widgetId);

        ConnectionConfig connection = null;
        try {
            StoreDao storeDao = new StoreDao(context);
            storeDao.close();
            // Any failure here is logged and leaves connection null, which shows the missing-store
            // message below.
            connection = storeDao.getStoreById(connectionId);
        } catch (Exception e) {
            Timber.e(e);
        }

        // Drawing the frame first sets the title, colors and click targets even when no connection
        // is found or the request fails.
        updateWidgetStats(context, null, null, null, widgetId);

        if (connection == null) {
            RemoteViews remoteView = new RemoteViews(context.getApplicationContext()
                    .getPackageName(), R.layout.widget_layout);

            remoteView.setTextColor(R.id.date_period, ContextCompat.getColor(context, R.color.error_red_widget));
            remoteView.setTextViewText(R.id.date_period, context.getResources().getString(R.string.no_find_connection_store));

            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, remoteView);
        } else {
            JSONObject curJsonObject;

            QueryParams params = new QueryParams();
            params.put("call_function", "get_store_stats");
            params.put("data_for_widget", "1");
            int period = appWidgetPreferences.getInt("widget_date_period", 0);
            DateRangeHelper rangeHelper = new DateRangeHelper();
            // The stored period becomes a date_from and date_to pair for the request; the same
            // period index chose the label shown in the frame.
            HashMap<String, String> dateRange = rangeHelper.buildDateRange(period, context, null);

            params.put("stats_from", dateRange.get("date_from"));
            params.put("stats_to", dateRange.get("date_to"));
            // Filters are stored per connection in the widget's preferences; an empty one leaves
            // the statuses parameter out.
            String filter = appWidgetPreferences.getString("orders_statuses_" + String.valueOf(connectionId), "");
            if (filter.length() > 0)
                params.put("statuses", filter);

            showProgress(context, true, widgetId);

            ServerConnection connect = new ServerConnection();
            connect.setParams(params);
            connect.setStoreConfig(connection);
            // requestModule blocks until the reply arrives. Its ErrorInfo carries the parsed JSON,
            // null when there is none, and an error id that is 0 when there is no error.
            ErrorInfo error = connect.requestModule();
            curJsonObject = error.jsonObject;

            //if cant load from server try to load from last response
            if (curJsonObject == null) {
                // The cache name is, for example, widget_last_data_7_3 for widget 7 on connection
                // 3, and the file is written after each reply that is shown.
                String last_data = FileUtils.readInternalFile(context, "widget_last_data_" + widgetId + "_" + connectionId);
                if (!TextUtils.isEmpty(last_data)) {
                    try {
                        curJsonObject = new JSONObject(last_data);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }
            }

            //update data and save result to file
            if (curJsonObject != null) {
                try {
                    // All three keys are read before drawing, so one missing key throws
                    // JSONException and skips both the figures and the cache write. A successful
                    // draw also hides the progress bar.
                    updateWidgetStats(context,
                            ResponseParser.formatValue(curJsonObject.getString("count_orders")),
                            ResponseParser.formatValue(curJsonObject.getString("count_customers")),
                            ResponseParser.formatValue(curJsonObject.getString("total_sales")),
                            widgetId);

                    //save response result to file
                    OutputStreamWriter outputStreamWriter;
                    // Mode 0 is Context.MODE_PRIVATE, so the file is replaced and holds only the
                    // latest reply.
                    outputStreamWriter = new OutputStreamWriter(context.openFileOutput("widget_last_data_" + widgetId + "_" + connectionId, 0));
                    outputStreamWriter.write(curJsonObject.toString());
                    outputStreamWriter.close();
                } catch (JSONException | IOException e) {
                    Timber.e(e);
                }
            }

            if (error.errorId != 0) {
                String message = context.getResources().getString(ConnectionErrorMapper.getErrorMessageResId(error.errorId));

                // this error code may be caused by the device's power saving mode
                if (error.errorId == 1555550) {
                    // The power-saving check needs API 21 or later. When it applies, the message
                    // becomes the error text, a period and a space, then the power-saving note.
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (pm != null && pm.isPowerSaveMode()) {
                            message += ". " + context.getResources().getString(R.string.power_saving_mode_may_cause);
                        }
                    }
                }
                // showError also hides the progress bar, so a failed request does not leave it
                // spinning, even when cached figures were shown.
                showError(context, message, widgetId);
            }
        }
    }
}
