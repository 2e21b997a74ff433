/*
 * A dialog button listener that opens the connector upgrade help page. It sends an analytics
 * event, then starts an ACTION_VIEW intent for MainApp.connectorUpgradeHelpUrl through the owning
 * TestConnectionDialog's context.
 */
package com.tordabex.connection.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tordabex.MainApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class UpgradeInstructionsListener implements DialogInterface.OnClickListener {

    final TestConnectionDialog dialog;

    UpgradeInstructionsListener(final TestConnectionDialog dialog) {
    
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // Tracker errors are swallowed so the upgrade page still opens when analytics fails.
        try {
            final Tracker tracker = MainApp.getInstance().getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Tap button").setAction("How to upgrade")
                    .build());
        } catch (final Exception e) {
        }
        final Uri uri = Uri.parse(MainApp.connectorUpgradeHelpUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The context field is filled in TestConnectionDialog.onCreate, so it is set by the time a
        // button can be tapped.
        this.dialog.context.startActivity(intent);
    }
    
}
