/*
 * If the store URL passes isStoreUrlValid, cancels any existing action task and starts a new
 * ActionTask in mode 3 with execute, which queues it on AsyncTask's default serial executor.
 */
package com.tordabex.connection;

import android.view.View;

/** Listener that starts the action task in mode 3. */
class ThirdTaskClickListener implements View.OnClickListener {

    final ConnectionConfigActivity activity;

    ThirdTaskClickListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isStoreUrlValid()) {
            if (activity.actionTask != null) {
                activity.actionTask.cancel(true);
            }
            activity.actionTask = activity.new ActionTask(3);
            activity.actionTask.execute(new Void[0]);
        }
    }
}
