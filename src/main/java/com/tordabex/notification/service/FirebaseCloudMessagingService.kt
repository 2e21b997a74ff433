/*
 * Handles Firebase Cloud Messaging events. Each incoming message is logged field by field through
 * Timber. Its "message" data value then goes to the app's push handler and is rebroadcast in a
 * "new.notif" intent. A refreshed token is saved to shared preferences, and then the connections
 * are reloaded on the IO scheduler.
 */
package com.tordabex.notification.service

import android.content.Intent
import com.tordabex.MainApp
import com.tordabex.notification.PushNotifications
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import timber.log.Timber
import io.reactivex.schedulers.Schedulers

class FirebaseCloudMessagingService : FirebaseMessagingService() {

    private fun logReceivedMessage(message: RemoteMessage?) {
        StringBuilder().apply {

            "received Firebase message with parameters:\n".run(::append)

            "from: ${message?.from};\n".run(::append)
            "to: ${message?.to};\n".run(::append)
            "messageId: ${message?.messageId};\n".run(::append)
            "messageType: ${message?.messageType};\n".run(::append)
            "priority: ${message?.priority};\n".run(::append)
            "sentTime: ${message?.sentTime};\n".run(::append)

            "data:\n".run(::append)

            // Entries are joined with ";\n\t " after a leading tab; a null message or data gives
            // null, which append writes as "null".
            val data = message?.data?.entries?.joinToString(";\n\t ", "\t ", transform = EntryFormatter)
            append(data)

            ";\n".run(::append)
        }
            .toString()
            .let { Timber.i(it) }
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        logReceivedMessage(message)

        // Exceptions from the push handler or the broadcast are caught and logged, not rethrown.
        try {
            message?.run {
                MainApp.getInstance().pushHandler.handlePush(data["message"])
                // Open lists of the current store refresh through ParentActivity's "new.notif" receiver.
                sendBroadcast(Intent("new.notif").putExtra("message", data["message"]))
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onNewToken(token: String) {
        MainApp.getInstance().applicationContext
            .getSharedPreferences("preference_fcm_token", MODE_PRIVATE).edit().putString("preference_fcm_token_string", token).apply()

        // Success is ignored, and errors only reach Timber.
        PushNotifications.loadConnections()
            .subscribeOn(Schedulers.io())
            .subscribe(
                NoOpAction,
                ErrorLogger
            )
    }
}
