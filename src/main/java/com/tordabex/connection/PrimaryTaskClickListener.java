/*
 * When the store URL passes isStoreUrlValid, cancels any existing action task, then creates an
 * ActionTask in mode 1 and stores it in the activity so the next click can cancel it.
 */
package com.tordabex.connection;

import android.os.AsyncTask;
import android.view.View;

/** Listener that starts the action task in mode 1 on the thread pool. */
class PrimaryTaskClickListener implements View.OnClickListener {

    final ConnectionConfigActivity activity;

    PrimaryTaskClickListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isStoreUrlValid()) {
            if (activity.actionTask != null) {
                activity.actionTask.cancel(true);
            }
            activity.actionTask = activity.new ActionTask(1);
            // Running on the thread pool lets the task proceed alongside other AsyncTasks instead
            // of queueing behind them on the default serial executor.
            activity.actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
