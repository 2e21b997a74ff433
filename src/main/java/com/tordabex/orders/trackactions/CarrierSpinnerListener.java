/*
 * Copies the text of the picked spinner entry into a carrier field, and treats position 0 as no
 * choice.
 */
package com.tordabex.orders.trackactions;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

class CarrierSpinnerListener implements AdapterView.OnItemSelectedListener {
    final TrackingFragment fragment;
    final EditText carrierField;

    CarrierSpinnerListener(TrackingFragment fragment, EditText carrierField) {
        this.fragment = fragment;
        this.carrierField = carrierField;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String carrierCode = "";
        // Position 0 clears the field, and any later position writes that entry's toString; for
        // example, choosing position 2 puts the third entry's text in the field.
        if (i > 0) {
            carrierCode = adapterView.getItemAtPosition(i).toString();
        }
        carrierField.setText(carrierCode);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
