package com.tordabex.connection;

import android.widget.CompoundButton;

/** Listener that restores the default push id when checked and the id is empty. */
class AutoSelectCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ConnectionConfigActivity activity;

    AutoSelectCheckedListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only an empty id is reset; an unchecked box or any other value leaves the push id as it
        // is.
        if (isChecked) {
            if (activity.connection.pushStatuses.equals("")) {
                activity.connection.pushStatuses = "-1";
            }
        }
    }
}
