/*
 * Dialog click listener whose onClick does nothing, so choosing its button has no effect beyond
 * the dialog's own handling.
 */
package com.tordabex.preferences;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CustomPinActivity activity;

    CancelClickListener(CustomPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
