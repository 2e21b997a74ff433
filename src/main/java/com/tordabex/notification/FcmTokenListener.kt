/*
 * When the token fetch finishes, stores the FCM token in private preferences and then resends push
 * settings for all stored connections on the io scheduler. A task without a token returns early
 * and leaves preferences untouched.
 */
package com.tordabex.notification

import android.content.Context
import com.tordabex.MainApp
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal object FcmTokenListener : OnCompleteListener<com.google.firebase.iid.InstanceIdResult> {
    override fun onComplete(task: Task<com.google.firebase.iid.InstanceIdResult>) {
        val token = task.result?.getToken() ?: return

        MainApp.getInstance()
                .applicationContext.getSharedPreferences("preference_fcm_token", Context.MODE_PRIVATE)
                .edit()
                .putString("preference_fcm_token_string", token)
                .apply()

        // Runs after the save, so buildUpdateRequest reads the new token from the same file and
        // key that storedToken uses.
        PushNotifications.loadConnections()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnError(ErrorLogConsumer)
                .subscribe()
    }
}
