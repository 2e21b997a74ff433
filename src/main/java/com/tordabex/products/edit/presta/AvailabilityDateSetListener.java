/*
 * Receives the day picked in a date dialog and hands it to the fragment as a Unix timestamp in
 * seconds.
 */
package com.tordabex.products.edit.presta;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class AvailabilityDateSetListener implements DatePickerDialog.OnDateSetListener {
    final ProductEditFragmentPresta fragment;

    AvailabilityDateSetListener(ProductEditFragmentPresta fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Hour and minute are zeroed, but seconds and milliseconds keep the values
        // Calendar.getInstance() read from the clock, in the default time zone. The month is
        // zero-based, as DatePicker delivers it, and dividing by 1000 truncates the milliseconds.
        c.set(year, month, dayOfMonth, 0, 0);
        // timestamp in seconds
        fragment.setAvailabilityDate(c.getTime().getTime() / 1000);
    }
}
