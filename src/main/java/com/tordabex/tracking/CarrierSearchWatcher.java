/*
 * Connects a search field to the carrier dialog's adapter filter. Only onTextChanged acts, passing
 * the whole current text on each change; the other two callbacks stay empty.
 */
package com.tordabex.tracking;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the dialog's carrier list as the search text changes.
 */
class CarrierSearchWatcher implements TextWatcher {
    final CarrierListDialog dialog;

    CarrierSearchWatcher(CarrierListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filter.filter does its work off the main thread and publishes to the adapter when done,
        // so the list updates shortly after the keystroke.
        dialog.adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
