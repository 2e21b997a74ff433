/*
 * Saves the state of the install dialog's checkbox to shared preferences, once per change, for the
 * current connection.
 */
package com.tordabex;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class InstallDialogCheckListener implements CompoundButton.OnCheckedChangeListener {

    final ParentActivity activity;
    final SharedPreferences.Editor editor;

    InstallDialogCheckListener(final ParentActivity activity, final SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The key ends with the current connection's id, so each connection keeps its own choice.
        // apply() writes in the background without blocking the UI thread.
        editor.putBoolean("dont_show_install_dialog_"
                + MainApp.getInstance().getCurrentConnection().getConnectionId(), isChecked);
        editor.apply();
    }
}
