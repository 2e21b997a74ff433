/*
 * Handles the how-to-upgrade button of the update dialog: it sends an analytics event, ignoring
 * any failure, then opens MainApp's connector upgrade help URL with ACTION_VIEW through the dialog
 * host's context.
 */
package com.tordabex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.HitBuilders;

class UpgradeClickListener implements DialogInterface.OnClickListener {
    final UpdateDialogRunnable dialogHost;

    UpgradeClickListener(UpdateDialogRunnable dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        try {
            MainApp.getInstance().getTracker().send(
                    new HitBuilders.EventBuilder().setCategory("Tap button")
                            .setAction("How to upgrade").build()
            );
        } catch (Exception e) {
            // nothing to handle here
        }
        // The page opens whether or not the analytics event was sent.
        Uri uri = Uri.parse(MainApp.connectorUpgradeHelpUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        dialogHost.context.startActivity(intent);
    }
}
