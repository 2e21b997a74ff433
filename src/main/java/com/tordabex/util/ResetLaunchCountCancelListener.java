/*
 * Cancel handler, run for example on a back press or a touch outside the dialog, that resets
 * launch_count to 0 with an asynchronous apply. A null editor leaves it untouched.
 */
package com.tordabex.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ResetLaunchCountCancelListener implements DialogInterface.OnCancelListener {
    final SharedPreferences.Editor editor;

    ResetLaunchCountCancelListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (editor != null) {
            editor.putLong("launch_count", 0L);
            editor.apply();
        }
    }
}
