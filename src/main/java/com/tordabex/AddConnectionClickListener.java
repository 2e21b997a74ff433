/*
 * Handles a dialog button by opening the connection configuration screen so that it returns a
 * result to the owning activity under request code 2224.
 */
package com.tordabex;

import android.content.DialogInterface;
import android.content.Intent;

import com.tordabex.connection.ConnectionConfigActivity;

class AddConnectionClickListener implements DialogInterface.OnClickListener {

    final ParentActivity activity;

    AddConnectionClickListener(final ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(activity.context, ConnectionConfigActivity.class);
        // The add_connection action sets this request apart from the edit requests sent from the
        // toolbar.
        intent.setAction("add_connection");
        activity.startActivityForResult(intent, 2224);
    }
}
