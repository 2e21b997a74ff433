/*
 * Forwards every click on the view it is attached to straight to the activity's runActivityAction
 * method, keeping no state beyond that activity reference.
 */
package com.tordabex.connection;

import android.view.View;

/** Listener that triggers the configured activity action. */
class ActivityActionClickListener implements View.OnClickListener {

    final ConnectionConfigActivity activity;

    ActivityActionClickListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.runActivityAction();
    }
}
