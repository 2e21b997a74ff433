/*
 * On click, sets the connection's status colours to the shared MainApp.orderStatusColors, then
 * fills the colour dialog from the database or starts a new LoadStatusesTask to fetch statuses
 * from the server.
 */
package com.tordabex.connection.dialogs;

import android.view.View;

import com.tordabex.MainApp;
import com.tordabex.util.AppHelper;

class StatusesLoadClickListener implements View.OnClickListener {
        final StatusColorDialog fragment;

        StatusesLoadClickListener(StatusColorDialog fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Sets statusColors from the shared status colours before any load.
            fragment.connection.statusColors = MainApp.orderStatusColors;

            // The database is used only outside preview mode and when the last status check was
            // saved today, so preview mode always loads through the task.
            if (!fragment.previewOnly && AppHelper.getInstance().isDateSavedToday("last_statuses_check_" + fragment.connection.connectionId)) {
                fragment.reloadFromDatabase();
            } else {
                fragment.loadTask = fragment.new LoadStatusesTask();
                fragment.loadTask.execute();
            }
        }
    }
