package com.tordabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tordabex.query.QueryOptions;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

class PushNotificationReceiver extends BroadcastReceiver {

    final ParentActivity activity;

    PushNotificationReceiver(final ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        QueryOptions options = new QueryOptions();
        Timber.d("push msg: " + message);

        // A broadcast without a message extra is ignored entirely.
        if (message == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(message);
            // A missing push_notif_type throws here, skipping every later field.
            options.title = json.get("push_notif_type").toString();

            if (json.has("order_id")) {
                options.url = json.get("order_id").toString();
            }

            if (json.has("customer_id")) {
                options.iconUrl = json.get("customer_id").toString();
            }

            if (json.has("store_url")) {
                options.imageUrl = json.get("store_url").toString();
            }

            if (json.has("customer_name")) {
                options.tag = json.get("customer_name").toString();
            }

            if (json.has("email")) {
                options.hint = json.get("email").toString();
            }

            if (json.has("new_status")) {
                options.key = json.get("new_status").toString();
            }

            if (json.has("new_status_code")) {
                options.value = json.get("new_status_code").toString();
            }

            if (json.has("total")) {
                options.label = json.get("total").toString();
            }

            // Empty ids are skipped so parseId only sees non-empty text.
            if (json.has("group_id") && json.get("group_id").toString().length() > 0) {
                options.sortIndex = ResponseParser.parseId(json.get("group_id").toString());
            }

            if (json.has("app_connection_id") && json.get("app_connection_id").toString().length() > 0) {
                options.selectedIndex = ResponseParser.parseId(json.get("app_connection_id").toString());
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // Events are forwarded only when they belong to the open connection, matched by id against
        // selectedIndex.
        if (MainApp.getInstance().getCurrentConnection() != null
                && MainApp.getInstance().getCurrentConnection().connectionId == options.selectedIndex) {
            activity.handleEvent(options);
        }
    }
}
