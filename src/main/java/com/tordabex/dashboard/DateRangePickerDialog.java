/*
 * Dialog fragment with two date pickers for a start day and an end day. setInitialRange preloads
 * the pickers, and the positive button's DateRangeClickListener stores the picks in selectedStart
 * and selectedEnd. On dismissal, the listener, if one is set, receives those two values.
 */
package com.tordabex.dashboard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

import com.Magento.MobileAssistant.R;

import java.util.Calendar;

public class DateRangePickerDialog extends DialogFragment {

    /**
     * Millisecond timestamps; zero or less leaves the matching picker on its default date.
     */
    long initialStart;
    long initialEnd;
    /**
     * Set by DateRangeClickListener; they start at 0.
     */
    long selectedStart;
    long selectedEnd;
    private DateRangeListener listener;

    public void setListener(final DateRangeListener listener) {
        this.listener = listener;
    }

    public void setInitialRange(long start, long end) {
        initialStart = start;
        initialEnd = end;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = View.inflate(getActivity(), R.layout.date_dialog_content, null);
        Calendar cal = Calendar.getInstance();
        DatePicker startDatePicker = (DatePicker) dialogView.findViewById(R.id.start_date);
        if (initialStart > 0) {
            // The same Calendar is reused for the end date below; each setTimeInMillis fully
            // replaces the previous value.
            cal.setTimeInMillis(initialStart);
            startDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        DatePicker endDatePicker = (DatePicker) dialogView.findViewById(R.id.end_date);
        if (initialEnd > 0) {
            cal.setTimeInMillis(initialEnd);
            endDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity());
        dlgBuilder.setView(dialogView)
                .setTitle(getResources().getString(R.string.date_range))
                .setPositiveButton(R.string.positive_button, new DateRangeClickListener(this, startDatePicker, endDatePicker));
        return dlgBuilder.create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The listener is called on every dismissal, not only after the positive button, so a
        // cancel reports the last stored selection, or 0 and 0 if nothing was picked.
        super.dismissAllowingStateLoss();
        if (listener != null) {
            listener.onRangeSelected(selectedStart, selectedEnd);
        }
    }

    public interface DateRangeListener {
        void onRangeSelected(final long startMs, final long endMs);
    }
}
