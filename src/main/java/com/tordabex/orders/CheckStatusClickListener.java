package com.tordabex.orders;

import android.view.View;

import com.tordabex.MainApp;
import com.tordabex.preferences.PreferenceController;

/**
 * Forces the order statuses to load again from the current connection.
 */
class CheckStatusClickListener implements View.OnClickListener {
    final OrderStatusChanger screen;

    CheckStatusClickListener(OrderStatusChanger screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // Deleting the per-connection check key, scoped by the connection id, forces the load
        // task to fetch again.
        new PreferenceController(this.screen.context).removeKey("last_statuses_check_" + MainApp.getInstance().getCurrentConnection().connectionId);

        this.screen.new LoadStatusesTask().execute(new Void[0]);
    }
}
