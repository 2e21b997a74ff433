/*
 * Starts CustomPinActivity from the PIN options list, choosing a "type" extra and a request code
 * by the clicked position. Position 0 uses type 0 with code 1122 when no passcode is set, and
 * otherwise type 2 with 2233. Position 1 uses type 1 with 3344, and any other position starts
 * nothing.
 */
package com.tordabex.preferences;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * PIN creation option click listener
 */
class PinOptionClickListener implements AdapterView.OnItemClickListener {
    final PinConfigActivity activity;

    PinOptionClickListener(PinConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Intent intent = new Intent(activity.context, CustomPinActivity.class);

        if (position == 0
                && !activity.pinManager.getAppLock().isPasscodeSet()) {
            intent.putExtra("type", 0);
            activity.startActivityForResult(intent, 1122);
        } else if (position == 0
                && activity.pinManager.getAppLock().isPasscodeSet()) {
            intent.putExtra("type", 2);
            activity.startActivityForResult(intent, 2233);
        } else if (position == 1) {
            intent.putExtra("type", 1);
            activity.startActivityForResult(intent, 3344);
        }
    }
}
