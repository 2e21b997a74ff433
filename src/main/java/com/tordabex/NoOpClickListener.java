/*
 * Dialog button handler whose onClick takes no action, whatever the dialog or button that raised
 * the event.
 */
package com.tordabex;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final ParentActivity activity;

    NoOpClickListener(final ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
