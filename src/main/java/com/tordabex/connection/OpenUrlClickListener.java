/*
 * On each click, parses the install help address held in MainApp into a Uri and starts an
 * ACTION_VIEW intent from the activity, letting the system choose an app that can show it.
 */
package com.tordabex.connection;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tordabex.MainApp;

/** Listener that opens {@code MainApp.connectorInstallHelpUrl} in a viewer. */
class OpenUrlClickListener implements View.OnClickListener {

    final ConnectionConfigActivity activity;

    OpenUrlClickListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Uri url = Uri.parse(MainApp.connectorInstallHelpUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // startActivity throws ActivityNotFoundException when no installed app can handle the
        // intent.
        activity.startActivity(intent);
    }
}
