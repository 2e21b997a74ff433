/*
 * Turns one push message JSON string into a notification for a known store connection. handlePush
 * reads the fields, matches the store by URL, group and app connection id in StoreDao, and checks
 * through isTypeAllowed that the connection wants this push type. It then builds a custom
 * RemoteViews layout and an Intent that opens MainActivity on the matching list and item, and
 * NotificationHelper picks the builder and posts the result. Sound, vibration and lights come from
 * shared preferences only before Android O.
 */
package com.tordabex.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainActivity;
import com.tordabex.database.StoreDao;
import com.tordabex.util.ResponseParser;
import com.tordabex.notification.NotificationHelper;
import com.tordabex.preferences.PreferenceController;

import timber.log.Timber;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationHandler {
    private Context context;

    public PushNotificationHandler(Context context) {
        this.context = context;
    }


    /**
     * Returns without posting when the message is null, lacks a type or store URL, matches no
     * stored connection, or carries a type the connection does not allow.
     */
    public void handlePush(String pushMessage) {
        if (pushMessage == null) {
            return;
        }

        Timber.i("push msg: " + pushMessage);

        // -1 marks an id the message did not carry; push_type and store_url stay null when missing
        // so the checks below can stop early, and display texts start empty.
        int store_id_form_notif = -1;
        int appConnectionId = -1;
        String store_url = null;
        String push_type = null;
        String order_id = null;
        String customer_id = null;
        String title = "";
        String total = "";
        String email = "";
        String new_status = null;
        String new_status_code = "";

        try {
            JSONObject pushJSON = new JSONObject(pushMessage);

            // push_notif_type is read with get, which throws JSONException when it is absent;
            // because it is read first, the catch then leaves every field at its default and the
            // null check below returns.
            push_type = pushJSON.get("push_notif_type").toString();
            if (pushJSON.has("order_id"))
                order_id = pushJSON.get("order_id").toString();
            if (pushJSON.has("customer_id"))
                customer_id = pushJSON.getString("customer_id");
            if (pushJSON.has("store_url"))
                store_url = pushJSON.getString("store_url");
            if (pushJSON.has("customer_name")) {
                title = pushJSON.get("customer_name").toString();
            }
            if (pushJSON.has("email")) {
                email = pushJSON.get("email").toString();
            }
            if (pushJSON.has("new_status")) {
                new_status = pushJSON.get("new_status").toString();
            }
            if (pushJSON.has("new_status_code")) {
                new_status_code = pushJSON.get("new_status_code").toString();
            }
            if (pushJSON.has("total")) {
                total = pushJSON.get("total").toString();
            }
            // Ids are parsed only when present and non-empty, so an empty string keeps the -1
            // default.
            if (pushJSON.has("group_id") && pushJSON.get("group_id").toString().length() > 0) {
                store_id_form_notif = ResponseParser.parseInt(pushJSON.get("group_id").toString());
            }
            if (pushJSON.has("app_connection_id") && pushJSON.get("app_connection_id").toString().length() > 0) {
                appConnectionId = ResponseParser.parseInt(pushJSON.get("app_connection_id").toString());
            }

        } catch (JSONException e) {
            Timber.e(e);
        }

        if (push_type == null) {
            Timber.i("push type: " + push_type);
            return;
        }

        if (store_url == null) {
            Timber.d("push store_url: " + store_url);
            return;
        }

        StoreDao db = new StoreDao(context);

        // One trailing slash is removed so the URL compares with the stored store_url: "shop/"
        // becomes "shop", while "shop//" keeps one slash.
        if (store_url.length() > 0 && store_url.charAt(store_url.length() - 1) == '/') {
            store_url = store_url.substring(0, store_url.length() - 1);
        }

        Timber.i("push store_url: " + store_url);
        Timber.i("push appConnectionId: " + appConnectionId);

        // A result of 0 or less is treated as no match, both by the retry and by the early return
        // below.
        int searchConnId =  db.findStoreId("store_url", store_url, store_id_form_notif, appConnectionId);
        // retry without the group when it gave no match
        if(searchConnId<=0 && store_id_form_notif > 0){
            searchConnId = db.findStoreId("store_url", store_url, -1, appConnectionId);
        }

        if (searchConnId <= 0) {
            Timber.d("push searchConnId: " + searchConnId);
            return;
        }
        HashMap<String, String> pushConnection = db.getStoreMapById(searchConnId);
        if (pushConnection == null || pushConnection.isEmpty()) {
            Timber.i("push connection: " + pushConnection);
            return;
        }

        // Only new_order, order_changed and new_customer can pass this check, so the type branches
        // further down always set a title.
        if (!isTypeAllowed(pushConnection, push_type,new_status_code)) {
            Timber.i("push type not allowed");
            return;
        }
        String notification_url = pushConnection.get("store_title");
        Resources res = context.getResources();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intent open_app = new Intent(context, MainActivity.class);
        open_app.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // A unique action per push keeps each Intent distinct, so the PendingIntent below, which
        // always uses request code 0 with FLAG_UPDATE_CURRENT, does not rewrite the extras of an
        // earlier notification's intent.
        open_app.setAction(Long.toString(System.currentTimeMillis()));
        open_app.putExtra("open_connection_id", searchConnId);
        final PreferenceController preferenceController = new PreferenceController(context);

        // The per-connection option to show the item id in the title is turned on the first time
        // this connection gets a push and left as set after that.
        if (!preferenceController.contains("show_item_id_on_push_title" + searchConnId)) {
            preferenceController.setBoolean("show_item_id_on_push_title" + searchConnId, true);
        }

        boolean app_show_id_on_push_title = preferenceController.getBoolean("show_item_id_on_push_title" + searchConnId);

        String templateTitle = "";
        String orderStatus = "";
        String sourceRingtonePref = "default_not_set";
        // Each type sets the title, the first text line, the ringtone preference key and the list
        // MainActivity should open; with ids shown, a new order 150 gets the title plus " (ID:
        // 150)".
        if (push_type.equals("new_order")) {
            templateTitle = res.getString(R.string.str_new_order_created);
            if (app_show_id_on_push_title) {
                templateTitle += " (ID: " + order_id + ")";
            }
            orderStatus = title != null ? title : "";
            sourceRingtonePref = preferences.getString("push_sound_new_order", "default_not_set");

            open_app.putExtra("open_list", "open_ordersFragment");
        } else if (push_type.equals("order_changed")) {
            templateTitle = res.getString(R.string.txt_push_orders_status_changed);
            if (app_show_id_on_push_title) {
                templateTitle += " (ID: " + order_id + ")";
            }
            // For status changes the first line is the localized new-status label followed by
            // new_status, or stays empty when the message had none.
            orderStatus = (new_status != null ? res.getString(R.string.txt_new_status) + " " + new_status : "");
            sourceRingtonePref = preferences.getString("push_sound_order_status_changed", "default_not_set");

            open_app.putExtra("open_list", "open_ordersFragment");
        } else if (push_type.equals("new_customer")) {
            templateTitle = res.getString(R.string.txt_push_new_customer);
            if (app_show_id_on_push_title) {
                templateTitle += " (ID: " + customer_id + ")";
            }
            orderStatus = title != null ? title : "";
            sourceRingtonePref = preferences.getString("push_sound_new_customer", "default_not_set");
            open_app.putExtra("open_list", "open_customersFragment");
        }

        String summary_template_text = "";
        String summary_template_total = "";

        if (!total.equals("")) {
            summary_template_total = res.getString(R.string.strcln_total) + " " + total;
        }


        if (notification_url != null) {
            summary_template_text = notification_url;
        }

        // The item part of the notification id defaults to 1; an order id replaces it, and a
        // customer id, read last, replaces that again.
        int REQUEST_ID = 1;
        if (order_id != null) {
            REQUEST_ID = ResponseParser.parseInt(order_id);
            open_app.putExtra("open_order_id", order_id);
        }

        if (customer_id != null) {
            REQUEST_ID = ResponseParser.parseInt(customer_id);
            open_app.putExtra("open_customer_id", customer_id);
        }

        /*set notif date*/
        java.text.DateFormat df = DateFormat.getTimeFormat(context);
        String dateTime = df.format(new Date());
        /*notif style*/
        RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.push_notif_layout);
        // Lollipop and later use the v21 layout instead of the one created just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationLayout = new RemoteViews(context.getPackageName(), R.layout.push_notif_layout_v21);
        }
        notificationLayout.setImageViewResource(R.id.push_image, R.mipmap.ic_launcher);
        notificationLayout.setTextViewText(R.id.push_title, templateTitle);
        notificationLayout.setTextViewText(R.id.push_time, dateTime);
        notificationLayout.setTextViewText(R.id.push_name, ResponseParser.formatText(orderStatus));

        notificationLayout.setTextViewText(R.id.push_email, " " + email);
        notificationLayout.setTextViewText(R.id.push_text_2, ResponseParser.formatText(summary_template_text));
        notificationLayout.setTextViewText(R.id.push_total, ResponseParser.formatText(summary_template_total));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, /* requestCode */
                open_app, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = null;
        // On O and later the builder is tied to the channel for push_type; NotificationHelper
        // returns null for a type it does not map, which ends the method here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = NotificationHelper.createBuilder(context, push_type);
        } else {
            notificationBuilder = NotificationHelper.newBuilder(context);
        }

        if (notificationBuilder == null) {
            return;
        }
        notificationBuilder.setSmallIcon(getSmallIcon());
        notificationBuilder.setTicker(templateTitle);
        notificationBuilder.setContentTitle(templateTitle);
        // The plain content text joins the four parts with newlines, so an empty part still leaves
        // its line break.
        notificationBuilder.setContentText(orderStatus + "\n" + summary_template_text + "\n" + summary_template_total + "\n" + email);
        notificationBuilder.setContent(notificationLayout);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Before O each notification carries its own sound, vibration and lights; on O and later
        // these belong to the channel and are left alone here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            boolean vibroOn = preferences.getBoolean("push_vibro", true);
            boolean lightOn = preferences.getBoolean("push_light", true);
            boolean soundOn = preferences.getBoolean("push_sound", true);
            int defaultNotifFlags = 0;
            if (vibroOn) {
                defaultNotifFlags |= Notification.DEFAULT_VIBRATE;
            }

            if (lightOn) {
                defaultNotifFlags |= Notification.DEFAULT_LIGHTS;
            }

            // A ringtone other than default_not_set is set as an explicit sound URI, and
            // DEFAULT_SOUND stays out of the defaults so it cannot take its place; otherwise
            // DEFAULT_SOUND is added when sound is on. With vibration and sound on, lights off and
            // no ringtone chosen, the defaults are DEFAULT_VIBRATE | DEFAULT_SOUND.
            if (sourceRingtonePref != null && (sourceRingtonePref == null || !sourceRingtonePref.equals("default_not_set"))) {

                if (soundOn) {
                    notificationBuilder.setSound(Uri.parse(sourceRingtonePref));
                }

                notificationBuilder.setDefaults(defaultNotifFlags);

            } else {

                if (soundOn) {
                    defaultNotifFlags |= Notification.DEFAULT_SOUND;
                }

                notificationBuilder.setDefaults(defaultNotifFlags);
            }
        }


        // Tapping the notification dismisses it.
        notificationBuilder.setAutoCancel(true);


        // The id adds the item id to the connection id, with push_type as tag: order 150 on
        // connection 3 posts as id 153, so a repeat of that push replaces the earlier one.
        NotificationHelper.postNotification(context, db, REQUEST_ID + searchConnId, appConnectionId, push_type, notificationBuilder);
    }

    /**
     * Lollipop and later get the silhouette icon, earlier versions the launcher icon.
     */
    private int getSmallIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_silhouette : R.mipmap.ic_launcher;
    }


    /**
     * New orders and new customers need the connection's flag to equal "1". A status change passes
     * when the message had no status code, when push_statuses is "-1", or when
     * OrdersStatuses.containsStatus finds the code in that list; a missing push_statuses rejects
     * it. Any other type is rejected.
     */
    private boolean isTypeAllowed(HashMap<String, String> connection,String pushType,String statusCode){
        boolean isAllowed = false;
        if(pushType.equals("new_order")){
            if(connection.containsKey("push_new_order") && connection.get("push_new_order").equals("1")){
                isAllowed = true;
            }
        } else if(pushType.equals("order_changed")){
            if(statusCode.isEmpty()){
                isAllowed = true;
            } else if(connection.containsKey("push_statuses")){
                String allowedStatuses = connection.get("push_statuses");
                if(allowedStatuses.equals("-1")){
                    isAllowed = true;
                }else if(com.tordabex.app_widget.OrdersStatuses.containsStatus(statusCode, allowedStatuses)){
                    isAllowed = true;
                }
            }
        } else if(pushType.equals("new_customer")){
            if(connection.containsKey("push_new_customer") && connection.get("push_new_customer").equals("1")){
                isAllowed = true;
            }
        }

        return isAllowed;
    }

}
