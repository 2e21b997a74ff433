/*
 * Gives a compound button a checked-change listener whose callback does nothing, whichever state
 * the button moves to. It holds only the activity passed in.
 */
package com.tordabex.connection;

import android.widget.CompoundButton;

/** Listener that ignores check changes. */
class NoOpCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final ConnectionConfigActivity activity;

    NoOpCheckedListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
}
