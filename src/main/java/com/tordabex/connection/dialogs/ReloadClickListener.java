/*
 * Reloads the colour dialog's statuses by removing the connection's last-check date, so the cache
 * is no longer treated as current, and then starting a new LoadStatusesTask that is kept in the
 * dialog's loadTask field.
 */
package com.tordabex.connection.dialogs;

import android.view.View;

import com.tordabex.preferences.PreferenceController;

 class ReloadClickListener implements View.OnClickListener {
        final StatusColorDialog fragment;

        ReloadClickListener(StatusColorDialog fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            PreferenceController preferenceController = new PreferenceController(fragment.context);
            preferenceController.removeKey("last_statuses_check_" + fragment.connection.connectionId);
            fragment.loadTask = fragment.new LoadStatusesTask();
            fragment.loadTask.execute();
        }
    }
