package com.tordabex.authorization.signin.dialog

import android.annotation.SuppressLint
import app.util.Optional
import c.d.b_2
import c.d.f_2
import c.d.j
import com.Magento.MobileAssistant.R
import com.tordabex.MainApp
import com.tordabex.common.ErrorMessageResolver
import com.tordabex.common.TaskEmitterListener
import com.tordabex.connection.ConnectionConfig
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth

class ConnectionPresenter(
    mView: SyncConnectionDialogView
) {

    val view = mView

    /**
     * Busy state and disabled buttons are set before the action runs, so it cannot be started
     * twice.
     */
    fun onActionSelected(actionId: Int) {
        view.setCancelLabelBusy(true)
        view.setButtonsEnabled(false)
        handleAction(actionId)
    }

    private fun handleAction(actionId: Int) {
        when (actionId) {
            21 -> signOut()
            22 -> deleteUserAccount()
            23 -> linkFacebookAccount()
        }
        // This runs right after the action starts, not after asynchronous results finish.
        view.setCancelLabelBusy(false)
    }

    private fun signOut() {
        MainApp.get().sessionCache.signOut()
        view.dismiss()
    }

    private fun deleteUserAccount() {
        MainApp.get().sessionCache.deleteUser(view.context)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) MainApp.get().sessionCache.signOut() else {
                        task.exception?.run(i.a.b_2::b)
                        view.showToast(view.context.getString(ErrorMessageResolver.errorStringRes(task.exception)))
                        view.dismiss()
                    }
                }
    }

    private fun linkFacebookAccount() {
        // Linking is prepared before the provider is linked to the current user, which must be
        // signed in or the !! throws.
        MainApp.get().sessionCache.prepareLinking()
        MainApp.get().sessionCache.linkProvider(
                FirebaseAuth.getInstance().a()!!,
                FacebookAuthProvider.PROVIDER_ID
        ).addOnCompleteListener { task ->
            if (task.isSuccessful) MainApp.get().sessionCache.signOut() else {
                task.exception?.run(i.a.b_2::b)
                view.showToast(view.context.getString(ErrorMessageResolver.errorStringRes(task.exception)))
                view.dismiss()
            }
        }
    }

    @SuppressLint("CheckResult")
    fun saveConnections(connectionList: List<ConnectionConfig>) {
        view.setProgressVisible(true)
        view.setButtonsEnabled(false)
        view.setSyncLabelBusy(true)
        view.setProgress(25)
        buildSaveFlow(connectionList)
                .b(c.d.i.b_2.b())
                .a(c.d.a.b.b_2.a())
                .a(
                        {
                            view.setProgress(100)
                            view.notifyDismiss()
                        },
                        { e ->
                            view.setProgress(75)
                            i.a.b_2.b(e)
                            view.showToast(view.context.getString(R.string.problem_with_adding_connection_to_fire_store))
                            // If saving fails, the pending action still runs, so the user's
                            // sign-out or delete request goes ahead.
                            handleAction(view.pendingAction)
                            view.setProgress(100)
                            view.dismiss()
                        }
                )
    }

    private fun createConnectionFlow(connection: ConnectionConfig)
            = f_2
            .a<Optional<Void>>(
                    { emitter -> TaskEmitterListener({ MainApp.get().notificationCache.saveConnection(connection) }, emitter) },
                    c.d.a_2.LATEST
            )
            .b { true }

    private fun buildSaveFlow(connectionList: List<ConnectionConfig>) =
            f_2
                    .a(connectionList)
                    .a({ connection -> createConnectionFlow(connection).d() })
                    .a({ ArrayList<j<Boolean>>() }, { list, item -> list.add(item) })
                    .a { notification ->
                        notification
                                .filter { it.e() }
                                .map { it.c()!! }
                                .forEach { isConnectionSaved ->
                                    if (!isConnectionSaved) {
                                        // The first result that says false fails the whole save,
                                        // before any error notifications are checked.
                                        return@a b_2.a(Throwable("Connection not added to cloud, userSavedConnection() return false"))
                                    }
                                }
                        val mapping = notification
                                .filter { it.d() }
                                .map { it.b() }
                        // All errors are reported together, and the flow completes only when no
                        // save failed.
                        return@a if (mapping.isNotEmpty()) b_2.a(c.d.c.a_2(mapping)) else b_2.b()
                    }

}
