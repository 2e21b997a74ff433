/*
 * Refreshes the status list from the server by removing the connection's last-check date, so later
 * fetches no longer treat the cache as current, and then starting a new StatusesLoadTask with the
 * dialog's connection and weak references.
 */
package com.tordabex.connection.dialogs;

import android.view.View;

import com.tordabex.preferences.PreferenceController;

 class RefreshClickListener implements View.OnClickListener {
        final OrdersStatusesDialog fragment;

        RefreshClickListener(OrdersStatusesDialog fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            new PreferenceController(fragment.context).removeKey("last_statuses_check_" + fragment.connection.connectionId);
            fragment.statusesTask = fragment.new StatusesLoadTask(
                fragment.connection,
                fragment.contextRef,
                fragment.activityRef
            );
            fragment.statusesTask.execute();
        }
    }
