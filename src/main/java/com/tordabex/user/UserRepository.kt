/*
 * Keeps the Firestore document in "users" and two random stamps cached in the "user_profile"
 * preferences in step, and reacts when they drift apart. The change methods write fresh UUID
 * stamps to the preferences at call time and set the document only when the returned Completable
 * is subscribed. observeUserChanges wraps a snapshot listener on that document. When the document
 * is gone, or a stamp in it differs from the cached one, it clears the current connection and all
 * stored connections and publishes a user event. The preferences stamps are the state shared
 * between these writers and the listener.
 */
package com.tordabex.user

import android.annotation.SuppressLint
import android.content.Context
import app.util.Optional
import com.tordabex.EventBus
import com.tordabex.MainApp
import com.tordabex.common.AppException
import com.tordabex.common.TaskEmitterListener
import com.tordabex.connection.ConnectionConfig
import com.tordabex.database.StoreDao
import com.tordabex.managers.firestore.model.FSUser
import com.tordabex.notification.PushNotifications
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.UUID

/**
 * Access to all data related to user.
 *
 */
class UserRepository(private val mFireStore: FirebaseFirestore = FirebaseFirestore.getInstance()) {

    companion object {

    }

    /**
     * Only the password stamp is renewed; the cached email stamp, or an empty string if none is
     * cached, is written back with it so the set call does not lose it.
     */
    fun changePassword(fireBaseUserUid: String, context: Context): Completable {
        val changePasswordState = UUID.randomUUID().toString()
        val sharedPreferences = context.getSharedPreferences("user_profile",
            Context.MODE_PRIVATE)

        val cacheEditor = sharedPreferences.edit()
        cacheEditor.putString("change_password_state", changePasswordState)
        // apply updates the in-memory preferences at once, so the listener's later comparison
        // already sees the new stamp when this device's own write comes back.
        cacheEditor.apply()

        // Flowable.create runs its lambda per subscription, so each subscribe starts another
        // Firestore write, and none happens without one; ignoreElements hands only termination to
        // the caller.
        return Flowable.create<Optional<Void>>({
            TaskEmitterListener({
                mFireStore.collection("users")
                    .document(fireBaseUserUid)
                    .set(FSUser(changePasswordState, sharedPreferences.getString("change_email_state", "")))
            }, it)
        }, BackpressureStrategy.LATEST).ignoreElements()
    }

    /**
     * Renews both stamps together, so every other holder of old cached stamps fails the password
     * comparison first.
     */
    fun changeCredentials(firebaseUserUid: String, context: Context): Completable {
        val changePasswordState = UUID.randomUUID().toString()
        val changeEmailState = UUID.randomUUID().toString()

        val cacheEditor = context
            .getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()

        cacheEditor.putString("change_password_state", changePasswordState)
        cacheEditor.putString("change_email_state", changeEmailState)
        cacheEditor.apply()

        return Flowable.create<Optional<Void>>({
            TaskEmitterListener({
                mFireStore.collection("users")
                    .document(firebaseUserUid)
                    .set(FSUser(changePasswordState, changeEmailState))
            }, it)
        }, BackpressureStrategy.LATEST).ignoreElements()
    }

    /**
     * Mirror of changePassword: renews the email stamp and writes back the cached password stamp.
     */
    fun changeEmail(fireBaseUserUid: String, context: Context): Completable {
        val changeEmailState = UUID.randomUUID().toString()
        val sharedPreferences = context.getSharedPreferences("user_profile",
            Context.MODE_PRIVATE)

        val cacheEditor = sharedPreferences.edit()
        cacheEditor.putString("change_email_state", changeEmailState)
        cacheEditor.apply()

        return Flowable.create<Optional<Void>>({
            TaskEmitterListener({
                mFireStore.collection("users")
                    .document(fireBaseUserUid)
                    .set(FSUser(sharedPreferences.getString("change_password_state", ""), changeEmailState))
            }, it)
        }, BackpressureStrategy.LATEST).ignoreElements()
    }

    /**
     * Runs only when subscribed; provider sign-outs happen only for providers that have provider
     * info, then the session is cleared and DELETE_USER published.
     */
    private fun deleteAccountCompletable(context: Context): Completable {
        return Completable.fromRunnable {
            if (MainApp.getInstance().authManager.getProviderInfo("facebook.com") != null) {
                MainApp.getInstance().authManager.signOutFacebook()
            }

            if (MainApp.getInstance().authManager.getProviderInfo("google.com") != null) {
                MainApp.getInstance().authManager.signOutGoogle(context)
            }

            MainApp.getInstance().authManager.clearSession()

            MainApp.getInstance().eventBus.publishUserEvent(EventBus.UserEvent.DELETE_USER)
        }
    }

    /**
     * With observeUserChanges active, the resulting missing document leads into the
     * account-deletion path there.
     */
    fun deleteUser(firebaseUserUid: String): Completable {
        return Flowable.create<Optional<Void>>({
            TaskEmitterListener({
                mFireStore.collection("users")
                    .document(firebaseUserUid)
                    .delete()
            }, it)
        }, BackpressureStrategy.LATEST).ignoreElements()
    }

    /**
     * Returns the raw Task; the caller attaches its own listeners.
     */
    fun fetchUser(firebaseUserUid: String): Task<DocumentSnapshot> {
        return mFireStore.collection("users").document(firebaseUserUid).get()
    }

    /**
     * LATEST keeps only the newest snapshot when the subscriber falls behind.
     */
    private fun observeUserDocumentSnapshots(fireBaseUserUid: String): Flowable<Optional<DocumentSnapshot>> {
        return Flowable.create({
            try {
                val listener = mFireStore.collection("users")
                    .document(fireBaseUserUid)
                    .addSnapshotListener(EventListener<DocumentSnapshot> { snapshot, exception ->
                        if (!it.isCancelled) {
                            // An exception ends the stream, and nothing is emitted once the
                            // subscriber has cancelled.
                            if (exception != null) {
                                it.onError(exception)
                            } else if (snapshot != null) {
                                it.onNext(Optional(snapshot))
                            }
                        }
                    })

                // Disposing the subscription removes the Firestore registration, stopping further
                // callbacks.
                it.setCancellable(ListenerDisposable(function = listener::remove))
            } catch (exception: Exception) {
                if (!it.isCancelled) {
                    it.onError(exception)
                }
            }

        }, BackpressureStrategy.LATEST)
    }

    /**
     * An empty store list does nothing; each deletion is started asynchronously and not awaited.
     */
    fun clearConnections(context: Context) {
        StoreDao(context)
            .getAllStores()
            .forEach {
                removeConnection(it)
            }
    }

    fun clearDatabase(context: Context): Boolean {
        return StoreDao(context).clearDatabase()
    }

    private fun removeConnection(connection: ConnectionConfig) {
        PushNotifications.deleteConfigAsync(connection)
    }

    // Signs the user out when a stamp in the user document no longer matches the locally stored one.
    private fun updateUserDocument(snapshot: DocumentSnapshot, context: Context): Completable {
        return Completable.fromRunnable {

            // The password check runs first, so if both stamps differ only CHANGE_PASSWORD is
            // published. A missing field yields null, which differs from the cached default "", so
            // a document without the stamp also triggers sign-out.
            if (snapshot.getString("changePasswordStamp") != context
                    .getSharedPreferences("user_profile", Context.MODE_PRIVATE)
                    .getString("change_password_state", "")) {

                // Connections are cleared before the event is published, so event handlers run
                // after the clearing.
                MainApp.getInstance().clearCurrentConnection()
                clearConnections(context)

                MainApp.getInstance().eventBus.publishUserEvent(EventBus.UserEvent.CHANGE_PASSWORD)

            } else if (snapshot.getString("changeEmailStamp") != context
                    .getSharedPreferences("user_profile", Context.MODE_PRIVATE)
                    .getString("change_email_state", "")) {

                MainApp.getInstance().clearCurrentConnection()
                clearConnections(context)

                MainApp.getInstance().eventBus.publishUserEvent(EventBus.UserEvent.CHANGE_USER_EMAIL)
            }
        }
    }

    /**
     * The caller owns the returned Disposable and must dispose it to stop listening.
     */
    @SuppressLint("CheckResult")
    fun observeUserChanges(fireBaseUserUid: String, context: Context): Disposable {
        return observeUserDocumentSnapshots(fireBaseUserUid)
            .flatMap { (snapshot) ->

                if (snapshot == null || !snapshot.exists() || snapshot.data == null) {

                    MainApp.getInstance().clearCurrentConnection()
                    clearConnections(context)

                    deleteAccountCompletable(context).toFlowable<Any>()
                } else {
                    // hasPendingWrites marks a snapshot carrying this device's unconfirmed local
                    // write, which is skipped here; the confirmed snapshot that follows is
                    // compared instead.
                    if (snapshot.exists()
                        && snapshot.data != null
                        && !snapshot.metadata.hasPendingWrites())
                        updateUserDocument(snapshot, context).toFlowable<Any>()
                    else
                        Flowable.empty<Any>()
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({},
                {
                    Timber.e(AppException(AppException.ErrorCode.FAILED_TO_LOAD_USER_DATA, it))
                    MainApp.getInstance().eventBus.publishUserEvent(EventBus.UserEvent.CANNOT_LOAD_USER_DATA)
                })
    }
}
