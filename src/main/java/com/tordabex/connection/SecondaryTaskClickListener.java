/*
 * After isStoreUrlValid passes, cancels any existing action task and starts a new ActionTask in
 * mode 2 on AsyncTask's thread pool. The task is stored in the activity, so a later click on any
 * task button can cancel it.
 */
package com.tordabex.connection;

import android.os.AsyncTask;
import android.view.View;

/** Listener that starts the action task in mode 2 on the thread pool. */
class SecondaryTaskClickListener implements View.OnClickListener {

    final ConnectionConfigActivity activity;

    SecondaryTaskClickListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isStoreUrlValid()) {
            if (activity.actionTask != null) {
                activity.actionTask.cancel(true);
            }
            activity.actionTask = activity.new ActionTask(2);
            activity.actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
