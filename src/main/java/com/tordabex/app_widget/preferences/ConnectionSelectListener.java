/*
 * Reacts to a pick in the connection spinner by copying the chosen connection's id and name into
 * the owning WidgetEditPreference, then loading that connection's saved status filter and
 * refreshing the filter label. Position 0 only disables the add button, while any other position
 * enables it. Every change of position makes the adapter redraw its highlight.
 */
package com.tordabex.app_widget.preferences;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.Magento.MobileAssistant.R;
import com.tordabex.util.ResponseParser;

class ConnectionSelectListener implements AdapterView.OnItemSelectedListener {

    final WidgetEditPreference preference;

    ConnectionSelectListener(WidgetEditPreference owner) {
        preference = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (position != 0) {
            // The id arrives as text and is turned into an int; picking the connection already in
            // use skips all the reloading below.
            int connection_id = ResponseParser.toInt(preference.connections[position].getId());
            if (preference.connectionId != connection_id) {
                preference.connectionId = connection_id;
                preference.configName = preference.connections[position].getName();

                if (preference.editMode)
                    preference.presenter.setRequest(preference.buildStatsRequest());
                // Filters are stored per connection, so connection 4 reads key orders_statuses_4;
                // an empty value means no filter, shown as the all label.
                preference.statusFilter = preference.prefs.getString("orders_statuses_" + preference.connectionId, "");

                if (TextUtils.isEmpty(preference.statusFilter)) {
                    preference.filterButton.setText(preference.getString(R.string.wg_all));
                } else {
                    Button button = preference.filterButton;
                    button.setText(preference.getStatusesLabel(preference.statusFilter));
                }
            }

            preference.addWidgetButton.setEnabled(true);
        } else {
            preference.addWidgetButton.setEnabled(false);
        }

        if (preference.connectionToSelect != position) {
            preference.connectionToSelect = position;
            preference.connectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
