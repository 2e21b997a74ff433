/*
 * Confirms the ship dialog by reading the chosen carrier position and saving it per connection in
 * preferences. It then looks up that carrier's code in a list of ContentValues that runs parallel
 * to the spinner. It gathers the tracking note, the notify flag and the description, and passes
 * everything to fragment.shipOrder.
 */
package com.tordabex.orders.trackactions;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.tordabex.MainApp;
import com.tordabex.preferences.PreferenceController;

import java.util.List;

class SaveCarrierListener implements DialogInterface.OnClickListener {
    final TrackingFragment fragment;
    final Spinner carrierSpinner;
    final List carriers;
    final EditText trackingNoteField;
    final CheckBox notifyCheckBox;
    final EditText descriptionField;

    SaveCarrierListener(TrackingFragment fragment, Spinner carrierSpinner, List carriers, EditText trackingNoteField, CheckBox notifyCheckBox, EditText descriptionField) {
        this.fragment = fragment;
        this.carrierSpinner = carrierSpinner;
        this.carriers = carriers;
        this.trackingNoteField = trackingNoteField;
        this.notifyCheckBox = notifyCheckBox;
        this.descriptionField = descriptionField;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // With no spinner, position 0 is used, so the carrier list must hold at least one entry or
        // get throws.
        int position = 0;
        if (carrierSpinner != null) {
            position = carrierSpinner.getSelectedItemPosition();
        }
        // The key is the connection id followed by "_selected_carrier_after_scan"; for example,
        // connection 7 stores its position under "7_selected_carrier_after_scan".
        new PreferenceController(fragment.context).setInt(MainApp.getInstance().getCurrentConnection().connectionId + "_selected_carrier_after_scan", position);
        // The spinner position indexes this list directly, so the list must follow the spinner's
        // order entry for entry.
        ContentValues carrier = (ContentValues) carriers.get(position);
        // Each entry must have a "code" value; a missing one gives null and toString throws.
        String carrierCode = carrier.get("code").toString();
        String note = "";
        if (trackingNoteField != null) {
            note = trackingNoteField.getText().toString();
        }

        // Unlike the note field, the checkbox and the description field are not null-checked, so
        // both must be supplied.
        boolean notifyCustomer = notifyCheckBox.isChecked();

        fragment.shipOrder(carrierCode, descriptionField.getText().toString(), note, notifyCustomer);
    }
}
