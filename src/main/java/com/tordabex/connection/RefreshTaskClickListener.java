/*
 * When isStoreUrlValid passes, cancels the activity's current action task, if there is one, and
 * replaces it with a new ActionTask in mode 6. execute runs it on AsyncTask's default serial
 * executor.
 */
package com.tordabex.connection;

import android.view.View;

/** Listener that starts the action task in mode 6. */
class RefreshTaskClickListener implements View.OnClickListener {

    final ConnectionConfigActivity activity;

    RefreshTaskClickListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isStoreUrlValid()) {
            if (activity.actionTask != null) {
                activity.actionTask.cancel(true);
            }
            activity.actionTask = activity.new ActionTask(6);
            activity.actionTask.execute(new Void[0]);
        }
    }
}
