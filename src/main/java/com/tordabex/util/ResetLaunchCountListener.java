/*
 * Button handler that resets launch_count to 0 through apply, which writes asynchronously. With a
 * null editor the click changes nothing.
 */
package com.tordabex.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ResetLaunchCountListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;

    ResetLaunchCountListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putLong("launch_count", 0L);
            editor.apply();
        }
    }
}
