package com.tordabex.preferences;

import android.content.DialogInterface;

import com.tordabex.MainApp;
import com.tordabex.ParentActivity;
import com.tordabex.notification.PushNotifications;
import com.tordabex.util.StoreDatabaseHelper;
import com.github.omadahealth.lollipin.lib.managers.LockManager;

/**
 * Wipes the PIN, local database and push state, then closes the PIN screen.
 */
class ClearDataClickListener implements DialogInterface.OnClickListener {
    final CustomPinActivity activity;

    ClearDataClickListener(CustomPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any failure stops the remaining steps, but the activity still finishes.
        try {
            LockManager.getInstance().getAppLock().disable();
            // The forgotten PIN goes too, or the next start would ask for it again.
            LockManager.getInstance().getAppLock().setPasscode(null);
            // Closed first: the open database would go on showing the deleted file's stores.
            StoreDatabaseHelper.getInstance(activity).close();
            activity.getApplicationContext().deleteDatabase("StoreAssistant.db");
            // Switches to connection id 0 after the database is gone, before the main views
            // refresh.
            MainApp.getInstance().setCurrentConnectionById(0);
            ((ParentActivity) ParentActivity.appContext).refreshViews();
            PushNotifications.Companion.clearRegistration();
        } catch (Exception ignored) {

        }
        activity.finish();
    }
}
