/*
 * Turns a push notification broadcast into QueryOptions and passes them to the owning activity.
 * The broadcast's message extra holds a JSON object. Its fields are copied into the options as
 * strings, except the group and connection ids, which are parsed into numbers. Any field absent
 * from the message keeps the value QueryOptions starts with.
 */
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

        // A broadcast without a message extra is dropped before any parsing.
        if (message == null) {
            return;
        }

        try {
            JSONObject json = new JSONObject(message);
            // push_notif_type is read without a has check, so a message that lacks it throws
            // JSONException and leaves every later field unset.
            options.type = json.get("push_notif_type").toString();

            if (json.has("order_id")) {
                options.orderId = json.get("order_id").toString();
            }

            if (json.has("customer_id")) {
                options.customerId = json.get("customer_id").toString();
            }

            if (json.has("store_url")) {
                options.storeUrl = json.get("store_url").toString();
            }

            if (json.has("customer_name")) {
                options.customerName = json.get("customer_name").toString();
            }

            if (json.has("email")) {
                options.email = json.get("email").toString();
            }

            if (json.has("new_status")) {
                options.newStatus = json.get("new_status").toString();
            }

            if (json.has("new_status_code")) {
                options.newStatusCode = json.get("new_status_code").toString();
            }

            if (json.has("total")) {
                options.total = json.get("total").toString();
            }

            // An empty group_id or app_connection_id string is skipped rather than parsed, so the
            // field keeps its default.
            if (json.has("group_id") && json.get("group_id").toString().length() > 0) {
                options.groupId = ResponseParser.parseId(json.get("group_id").toString());
            }

            if (json.has("app_connection_id") && json.get("app_connection_id").toString().length() > 0) {
                options.connectionId = ResponseParser.parseId(json.get("app_connection_id").toString());
            }
        } catch (JSONException e) {
            // Parse errors are only logged. The options filled so far still go through the
            // connection check below, so a partly parsed message can still reach the activity.
            Timber.e(e);
        }

        // Events are forwarded only when they belong to the open connection, matched by id against
        // connectionId.
        if (MainApp.getInstance().getCurrentConnection() != null
                && MainApp.getInstance().getCurrentConnection().connectionId == options.connectionId) {
            activity.handleEvent(options);
        }
    }
}
