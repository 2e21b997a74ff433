/*
 * The only work happens in onTextChanged. On every change, if the activity's action equals
 * "edit_connection" and a connection exists, sessionKey is blanked to "", which hasSessionKey
 * reports as having no key.
 */
package com.tordabex.connection;

import android.text.Editable;
import android.text.TextWatcher;

/** Watcher that clears the session key when a connection is being edited. */
class ModeResetTextWatcher implements TextWatcher {

    final ConnectionConfigActivity activity;

    ModeResetTextWatcher(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.action.equals("edit_connection") && activity.connection != null) {
            activity.connection.sessionKey = "";
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
