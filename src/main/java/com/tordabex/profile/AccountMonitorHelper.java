/*
 * Both methods delegate straight to the user repository held by the app singleton and pass on the
 * caller's context; the class keeps no state of its own.
 */
package com.tordabex.profile;

import android.content.Context;

import com.tordabex.MainApp;

/**
 * Base of the profile presenters: ends the account's local footprint when the user leaves the account.
 * The work is the user repository's (MainApp.getUserRepository()).
 */
public class AccountMonitorHelper {

    /** Unregisters push notifications of every locally stored connection. */
    protected void stopMonitoring(Context context) {
        MainApp.getInstance().getUserRepository().clearConnections(context);
    }

    /** Clears the local database; true when it was cleared. */
    protected boolean clearDatabase(Context context) {
        return MainApp.getInstance().getUserRepository().clearDatabase(context);
    }
}
