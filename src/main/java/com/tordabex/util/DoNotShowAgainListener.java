/*
 * Button handler that sets the do_not_show_again flag through the given editor and commits it
 * synchronously. A null editor makes the click do nothing.
 */
package com.tordabex.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class DoNotShowAgainListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;

    DoNotShowAgainListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (editor != null) {
            editor.putBoolean("do_not_show_again", true);
            editor.commit();
        }
    }
}
