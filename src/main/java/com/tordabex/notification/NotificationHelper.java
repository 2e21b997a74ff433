/*
 * Wraps the system NotificationManager for push messages: on Android O and later it registers
 * three high-importance channels and hands out builders bound to the channel for a push type,
 * while older versions get a builder without a channel. postNotification builds the notification,
 * makes it insistent when the store database asks for it, and posts it with the push type as tag.
 */
package com.tordabex.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.Magento.MobileAssistant.R;
import com.tordabex.database.StoreDao;

import timber.log.Timber;

public class NotificationHelper {

    /**
     * These channel ids must match the ones chosen in createBuilder, because on O and later a
     * notification built for a channel the platform has not registered is not shown.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static void createChannels(Context context) {

        Timber.i("Push MSG -> Creating channels because build sdk > version code O");

        // create android channel
        NotificationChannel androidChannel = new NotificationChannel("push_notif_new_order",
                context.getString(R.string.push_notification_new_order), NotificationManager.IMPORTANCE_HIGH);
        NotificationChannel androidChannel2 = new NotificationChannel("push_notification_new_customer",
                context.getString(R.string.push_notification_customer), NotificationManager.IMPORTANCE_HIGH);

        getNotificationManager(context).createNotificationChannel(androidChannel);
        getNotificationManager(context).createNotificationChannel(androidChannel2);

        NotificationChannel androidChannel3 = new NotificationChannel("push_notif_change_order_status",
                context.getString(R.string.push_notification_change_order_status), NotificationManager.IMPORTANCE_HIGH);

        getNotificationManager(context).createNotificationChannel(androidChannel3);

    }

    public static NotificationCompat.Builder newBuilder(Context context) {
        return  new NotificationCompat.Builder(context);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null for any push type other than new_order, order_changed and new_customer, since
     * channelID stays empty; callers must check for null.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationCompat.Builder createBuilder(Context context, @NonNull String pushType) {
        String channelID = "";

        switch (pushType){
            case "new_order":{
                channelID = "push_notif_new_order";
            }break;
            case "order_changed":
                channelID = "push_notif_change_order_status";break;
            case "new_customer":
                channelID = "push_notification_new_customer";break;
        }

        return channelID.isEmpty() ? null : new NotificationCompat.Builder(context, channelID);
    }

    /**
     * Returns the posted notification, or null when building or posting fails. With uid as id and
     * pushType as tag, a later post with the same pair replaces the earlier notification.
     */
    public static Notification postNotification(Context context, StoreDao db, int uid, int appConnectionId,
                                                String pushType, NotificationCompat.Builder notificationBuilder) {
        Notification notification = notificationBuilder.build();

        if (notification == null) {
            return null;
        }

        // A stored signal of 1 for this app connection sets FLAG_INSISTENT, which repeats the
        // sound until the user responds to the notification.
        if (db.getPlayNotificationSignal(appConnectionId) == 1) {
            notification.flags = Notification.FLAG_INSISTENT;
        }

        try {
            getNotificationManager(context).notify(pushType, uid /* notification id */, notification);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        return notification;
    }
}
