/*
 * Keeps the activity that owns the button and starts the sound settings from it with
 * startActivityForResult, so the result lands in that activity's onActivityResult and not in this
 * listener.
 */
package com.tordabex.connection;

import android.content.Intent;
import android.view.View;

/** Listener that opens the push sound settings; the result comes back with request code 123. */
class PushSoundsClickListener implements View.OnClickListener {

    final ConnectionConfigActivity activity;

    PushSoundsClickListener(ConnectionConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, PushSoundSettings.class);
        activity.startActivityForResult(intent, 123);
    }
}
