/*
 * Clears MainApp's update-dialog flag when the update dialog goes away, so showUpdateDialog can
 * show another; UpdateDialogRunnable also calls it directly when the dialog cannot be shown.
 */
package com.tordabex;

import android.content.DialogInterface;

class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {
    final UpdateDialogRunnable dialogHost;

    UpdateDialogDismissListener(UpdateDialogRunnable dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        MainApp.getInstance().setUpdateDialogShown(false);
    }
}
