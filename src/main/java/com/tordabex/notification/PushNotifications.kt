/*
 * Coordinates push registration with each store server. refreshTokenIfMissing asks Firebase for a
 * token only when none is saved, and FcmTokenListener saves it and calls loadConnections, which
 * sends a settings update for every stored connection. Request parameters are built here from a
 * connection and the saved token. The Single and Completable factories are cold, so nothing is
 * sent until something subscribes.
 */
package com.tordabex.notification

import android.content.Context
import android.preference.PreferenceManager
import io.reactivex.Completable
import io.reactivex.Single
import com.tordabex.MainApp
import com.tordabex.connection.ConnectionConfig
import com.tordabex.connection.QueryParams
import com.tordabex.util.AppHelper
import com.tordabex.util.ResponseParser
import com.google.firebase.iid.FirebaseInstanceId

class PushNotifications {
    companion object {
        /**
         * Returns the saved FCM token, or an empty string when none is saved, so requests built
         * before a token arrives carry an empty registration_id.
         */
        val storedToken: String
            get() = MainApp.getInstance().applicationContext
                    .getSharedPreferences("preference_fcm_token", Context.MODE_PRIVATE)
                    .getString("preference_fcm_token_string", "")
                    .orEmpty()

        /**
         * Loads the stored connections and sends the push settings of each one to its server.
         */
        fun loadConnections(): Completable {
            // Nothing runs until subscribe, and the Completable finishes without waiting for the
            // per-connection requests.
            return Single.fromCallable(LoadConnectionsCallable).flatMapCompletable(ConnectionsToCompletable)
        }

        /**
         * Clears registration by resetting the registration id and app version in shared preferences.
         */
        fun clearRegistration() {
            // Uses the default preferences rather than the preference_fcm_token file, so the saved
            // FCM token and storedToken are left as they are.
            val prefs = PreferenceManager.getDefaultSharedPreferences(MainApp.getInstance().applicationContext)
            val editor = prefs.edit()
            editor.putString("registration_id", "")
            editor.putInt("appVersion", 0)
            editor.apply()
        }

        fun refreshTokenIfMissing() {
            val savedToken = MainApp.getInstance().applicationContext
                    .getSharedPreferences("preference_fcm_token", Context.MODE_PRIVATE)
                    .getString("preference_fcm_token_string", "").orEmpty()
            // Any saved token skips the Firebase call, so this method never replaces an existing
            // token.
            if (savedToken.isEmpty()) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(FcmTokenListener)
            }
        }

        fun fetchPushSettings(connection: ConnectionConfig): Single<Any> {
            // Single.fromCallable signals an error when the callable returns null, so a response
            // with no JSON body ends in onError.
            return Single.fromCallable<Any>(FetchPushSettingsCallable(connection))
        }

        fun deleteCurrentConfig(): Completable {
            return deleteConfigAsync(MainApp.getInstance().currentConnection)
        }

        fun deleteConfigAsync(connection: ConnectionConfig): Completable {
            // Nothing is sent until the Completable is subscribed, and each subscription sends the
            // delete request again.
            return Completable.fromAction(DeleteConfigAction(connection))
        }

        internal fun buildDeleteRequest(connection: ConnectionConfig): QueryParams {
            return QueryParams().apply {
                put("call_function", "delete_push_config")
                put("registration_id", storedToken)
                put("app_connection_id", connection.connectionId.toString())
            }
        }

        internal fun buildUpdateRequest(connection: ConnectionConfig): QueryParams {
            return QueryParams().apply {
                put("call_function", "push_notification_settings")
                put("registration_id", storedToken)
                put("api_key", apiKey)
                put("push_new_order", connection.pushNewOrder.toString() + "")
                put("push_order_statuses", connection.pushStatuses.toString() + "")
                put("push_new_customer", connection.pushNewCustomer.toString() + "")
                // The parameter name for the store group id comes from AppHelper for this
                // connection rather than from a fixed key.
                put(AppHelper.getGroupIdKey(connection), connection.storeGroupId.toString() + "")
                put("push_currency_code", connection.currency)
                put("app_connection_id", connection.connectionId.toString())
                put("device_unique_id", ResponseParser.getDeviceUniqueId(MainApp.getInstance().applicationContext))
                put("device_name", ResponseParser.getDeviceName())
                put("account_email", ResponseParser.getAccountEmail(MainApp.getInstance().applicationContext))
            }
        }

        private val apiKey: String
            get() = "YOUR_API_KEY"
    }
}
