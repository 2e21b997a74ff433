/*
 * Drives a dialog that saves connection configs to the cloud and runs an auth action chosen by id.
 * `saveConnections` runs every save on the IO scheduler and reports progress on the main thread.
 * On failure it falls back to the view's pending action, and each action ends by dismissing the
 * dialog.
 */
package com.tordabex.authorization.signin.dialog

import android.annotation.SuppressLint
import app.util.Optional
import com.Magento.MobileAssistant.R
import com.tordabex.MainApp
import com.tordabex.common.ErrorMessageResolver
import com.tordabex.common.TaskEmitterListener
import com.tordabex.connection.ConnectionConfig
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Notification
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class ConnectionPresenter(
    mView: SyncConnectionDialogView
) {

    val view = mView

    /**
     * Locks the buttons before the action starts, so the same action cannot be started twice while
     * it runs.
     */
    fun onActionSelected(actionId: Int) {
        view.setCancelLabelBusy(true)
        view.setButtonsEnabled(false)
        handleAction(actionId)
    }

    /**
     * Ids 21, 22 and 23 select an action, and any other id does nothing. The busy label is cleared
     * as soon as the call returns, which can be before the task listeners below have run.
     */
    private fun handleAction(actionId: Int) {
        when (actionId) {
            21 -> signOut()
            22 -> deleteUserAccount()
            23 -> linkFacebookAccount()
        }
        view.setCancelLabelBusy(false)
    }

    private fun signOut() {
        MainApp.getInstance().authManager.signOut()
        view.dismiss()
    }

    /**
     * Signs out of Google first and runs the full `signOut` only if that task succeeds. Otherwise
     * it logs the error, shows a resolved message and closes the dialog.
     */
    private fun deleteUserAccount() {
        MainApp.getInstance().authManager.signOutGoogle(view.context)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) signOut() else {
                        task.exception?.run(Timber::e)
                        view.showToast(view.context.getString(ErrorMessageResolver.errorStringRes(task.exception)))
                        view.dismiss()
                    }
                }
    }

    /**
     * The `!!` throws if no Firebase user is signed in when this runs.
     */
    private fun linkFacebookAccount() {
        MainApp.getInstance().authManager.prepareLinking()
        MainApp.getInstance().authManager.linkProvider(
                FirebaseAuth.getInstance().getCurrentUser()!!,
                FacebookAuthProvider.PROVIDER_ID
        ).addOnCompleteListener { task ->
            if (task.isSuccessful) signOut() else {
                task.exception?.run(Timber::e)
                view.showToast(view.context.getString(ErrorMessageResolver.errorStringRes(task.exception)))
                view.dismiss()
            }
        }
    }

    /**
     * The result of `subscribe` is not kept, so nothing here can cancel the save once it has
     * started.
     */
    @SuppressLint("CheckResult")
    fun saveConnections(connectionList: List<ConnectionConfig>) {
        view.setProgressVisible(true)
        view.setButtonsEnabled(false)
        view.setSyncLabelBusy(true)
        view.setProgress(25)
        buildSaveFlow(connectionList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            view.setProgress(100)
                            view.notifyDismiss()
                        },
                        { e ->
                            view.setProgress(75)
                            Timber.e(e)
                            view.showToast(view.context.getString(R.string.problem_with_adding_connection_to_fire_store))
                            handleAction(view.pendingAction)
                            view.setProgress(100)
                            view.dismiss()
                        }
                )
    }

    /**
     * Every item the task emitter emits becomes `true`.
     */
    private fun createConnectionFlow(connection: ConnectionConfig)
            = Flowable
            .create<Optional<Void>>(
                    { emitter -> TaskEmitterListener({ MainApp.getInstance().connectionRepository.saveConnection(connection) }, emitter) },
                    BackpressureStrategy.LATEST
            )
            .map { true }

    /**
     * `materialize` turns each save's error into a plain notification, so one failed save does not
     * cancel the others. All notifications, including completions, are then collected into a
     * single list that is checked once.
     */
    private fun buildSaveFlow(connectionList: List<ConnectionConfig>) =
            Flowable
                    .fromIterable(connectionList)
                    .flatMap({ connection -> createConnectionFlow(connection).materialize() })
                    .collect({ ArrayList<Notification<Boolean>>() }, { list, item -> list.add(item) })
                    .flatMapCompletable { notification ->
                        notification
                                .filter { it.isOnNext }
                                .map { it.value!! }
                                .forEach { isConnectionSaved ->
                                    if (!isConnectionSaved) {
                                        return@flatMapCompletable Completable.error(Throwable("Connection not added to cloud, userSavedConnection() return false"))
                                    }
                                }
                        // All errors are combined into one `CompositeException`, so the subscriber
                        // sees every failed save, not just the first.
                        val mapping = notification
                                .filter { it.isOnError }
                                .map { it.error }
                        return@flatMapCompletable if (mapping.isNotEmpty()) Completable.error(CompositeException(mapping)) else Completable.complete()
                    }

}
