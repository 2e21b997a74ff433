package com.tordabex.connection;

import android.view.View;

/** Listener that resets the connection type when the store URL is valid. */
class ConnectClickListener implements View.OnClickListener {

    final ConnectionConfigActivity activity;

    ConnectClickListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when the store URL fails validation.
        if (activity.isStoreUrlValid()) {
            activity.resetConnectionType();
        }
    }
}
