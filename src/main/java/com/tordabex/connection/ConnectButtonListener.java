/*
 * Handles the connect button: when the activity reports a valid store URL, it replaces the
 * activity's action task with a new one whose argument depends on the title checkbox, then starts
 * it.
 */
package com.tordabex.connection;

import android.view.View;

class ConnectButtonListener implements View.OnClickListener {
    final ConnectionConfigActivity activity;

    ConnectButtonListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isStoreUrlValid()) {
            // Requests cancellation of any previous task before its reference is overwritten.
            if (activity.actionTask != null) activity.actionTask.cancel(true);
            if (activity.getTitleCheck.isChecked()){
                activity.actionTask = activity.new ActionTask(8);
            } else {
                activity.actionTask = activity.new ActionTask(5);
            }
            activity.actionTask.execute();
        }
    }
}
