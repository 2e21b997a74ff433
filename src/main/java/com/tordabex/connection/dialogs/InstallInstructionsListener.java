/*
 * A dialog button listener that opens the connector installation help page. On a tap, it first
 * sends an analytics event and then starts an ACTION_VIEW intent for
 * MainApp.connectorInstallHelpUrl, using the owning TestConnectionDialog's context.
 */
package com.tordabex.connection.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tordabex.MainApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class InstallInstructionsListener implements DialogInterface.OnClickListener {

    final TestConnectionDialog dialog;

    InstallInstructionsListener(final TestConnectionDialog dialog) {
    
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    
        // Any exception from getting the tracker or sending the event is swallowed, so an
        // analytics failure never stops the help page from opening.
        try {
            final Tracker tracker = MainApp.getInstance().getTracker();
            tracker.send(new HitBuilders.EventBuilder().setCategory("Tap button").setAction("Installation instructions")
                    .build());
        } catch (final Exception e) {
        }
        final Uri uri = Uri.parse(MainApp.connectorInstallHelpUrl);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The context field is set in TestConnectionDialog.onCreate, so this works only for a
        // dialog that has gone through onCreate.
        this.dialog.context.startActivity(intent);
    }
}
