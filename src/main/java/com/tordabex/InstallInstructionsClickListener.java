/*
 * Handles the installation-instructions button of the update dialog: it records an analytics
 * event, then opens the connector install help page in a viewer app through the dialog host's
 * context.
 */
package com.tordabex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

class InstallInstructionsClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable dialogHost;

    InstallInstructionsClickListener(UpdateDialogRunnable dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        // An analytics failure is logged and swallowed, so the help page still opens.
        try {
            MainApp.getInstance().getTracker().send(
                    new HitBuilders.EventBuilder().setCategory("Tap button")
                            .setAction("Installation instructions").build()
            );
        } catch (Exception e) {
            Timber.e(e);
        }
        // The URL comes from a static field on MainApp; ACTION_VIEW lets the system choose the app
        // that handles it.
        Uri uri = Uri.parse(MainApp.connectorInstallHelpUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        dialogHost.context.startActivity(intent);
    }
}
