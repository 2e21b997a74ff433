/*
 * Supplies the connection spinner's dropdown rows. Row 0 is drawn gray and cannot be picked. The
 * row whose index equals the owner's connectionToSelect is tinted as the current choice, and every
 * other row gets a white background.
 */
package com.tordabex.app_widget.preferences;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.widgets.StatusItem;

class ConnectionDropDownAdapter extends ArrayAdapter<StatusItem> {

    final WidgetEditPreference preference;

    ConnectionDropDownAdapter(WidgetEditPreference preference, Context context, int resourceId, StatusItem[] items) {
        super(context, resourceId, items);
        this.preference = preference;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Passing null instead of convertView builds a fresh row each time, so the gray text given
        // to row 0 never carries over into a recycled row.
        View view = super.getDropDownView(position, null, parent);

        if (position == 0)
            ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), R.color.gray600));

        if (position == preference.connectionToSelect) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.list_pressed_true));
        } else {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }
}
