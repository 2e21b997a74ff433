/*
 * Deletes the current connection when the dialog is confirmed. First it removes the current push
 * notification configuration on an IO thread. Then, on the main thread, it waits 500 ms and
 * deletes the connection, either from the signed-in user's remote repository or from the local
 * store database. A local deletion that succeeds clears the current connection and refreshes the
 * owning activity.
 */
package com.tordabex;

import android.content.DialogInterface;
import android.os.Handler;

import com.tordabex.connection.ConnectionConfig;
import com.tordabex.notification.PushNotifications;
import com.tordabex.database.StoreDao;
import com.google.firebase.auth.FirebaseAuth;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

class InstallDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Chooses the refresh that follows a local deletion: true refreshes connection data, false
     * refreshes the connection list.
     */
    final boolean isEdit;
    final ParentActivity activity;

    InstallDialogClickListener(final ParentActivity activity, final boolean isEdit) {
        this.activity = activity;
        this.isEdit = isEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If removing the push configuration fails, the error is only logged and the connection is
        // not deleted.
        PushNotifications.Companion.deleteCurrentConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The Handler is created on the main thread, because observeOn delivers
                    // completion there.
                    new Handler().postDelayed(() -> {
                        StoreDao storeDao = new StoreDao(activity.context);
                        // The current connection is read again after the asynchronous steps; if
                        // none is left, nothing is deleted.
                        if (MainApp.getInstance().getCurrentConnection() == null) {
                            return;
                        }

                        ConnectionConfig connectionConfig = MainApp.getInstance().getCurrentConnection();

                        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                            // For signed-in users the connection is removed remotely by title. The
                            // success callback is empty, so no local state is cleared or refreshed
                            // on this path.
                            MainApp.getInstance().getConnectionRepository().deleteConnection(connectionConfig.title)
                                    .addOnSuccessListener(result -> {
                                    });
                        } else {
                            // Only a positive result from deleteById clears the current connection
                            // and refreshes the activity.
                            if (storeDao.deleteById(connectionConfig.connectionId) > 0) {
                                MainApp.getInstance().clearCurrentConnection();

                                if (isEdit) {
                                    activity.refreshConnectionData(false);
                                } else {
                                    activity.updateConnectionList(false);
                                }
                            }
                        }
                    }, 500L);
                }, Timber::e);
    }
}
