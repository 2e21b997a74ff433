/*
 * In edit mode, any pick in the reload spinner asks the presenter for fresh statistics built from
 * the current settings; outside edit mode the selection does nothing here.
 */
package com.tordabex.app_widget.preferences;

import android.view.View;
import android.widget.AdapterView;

/**
 * Class handle select reload data parameter.
 */

class ReloadSelectListener implements AdapterView.OnItemSelectedListener {

    final WidgetEditPreference preference;

    ReloadSelectListener(WidgetEditPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (preference.editMode) {
            preference.presenter.setRequest(preference.buildStatsRequest());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
