/*
 * Positive-button handler for the date range dialog that writes both picked days back into the
 * dialog as millisecond timestamps.
 */
package com.tordabex.dashboard;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

class DateRangeClickListener implements DialogInterface.OnClickListener {
    final DateRangePickerDialog d;
    final DatePicker startDatePicker;
    final DatePicker endDatePicker;

    DateRangeClickListener(final DateRangePickerDialog d, final DatePicker startDatePicker, final DatePicker endDatePicker) {
        this.d = d;
        this.startDatePicker = startDatePicker;
        this.endDatePicker = endDatePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // DatePicker months and GregorianCalendar months are both zero-based, so the values pass
        // through unchanged; the resulting time is midnight in the default time zone.
        Calendar cal = new GregorianCalendar(startDatePicker.getYear(),
                startDatePicker.getMonth(),
                startDatePicker.getDayOfMonth());
        d.selectedStart = cal.getTimeInMillis();
        cal = new GregorianCalendar(endDatePicker.getYear(),
                endDatePicker.getMonth(),
                endDatePicker.getDayOfMonth());
        d.selectedEnd = cal.getTimeInMillis();
    }
}
