/*
 * Shows each ConnectionEntry as a row with its title and URL, reusing recycled row views. The row
 * at selectedIndex is marked as selected and its title is coloured revenue_color; all other rows
 * get solid_black. selectedIndex starts at 0 and changes only through setSelectedIndex, which does
 * not redraw the list itself, so the new highlight appears only after the rows are bound again.
 */
package com.tordabex.connection;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;

import java.util.ArrayList;

public class ConnectionListAdapter extends ArrayAdapter<ConnectionEntry> {

    int layoutId;
    Context context;
    int selectedIndex = 0;

    public ConnectionListAdapter(Context context, int layoutId, ArrayList<ConnectionEntry> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.context = context;
    }

    public void setSelectedIndex(int selected) {
        selectedIndex = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so layout params declared on the row's root element are
            // not applied.
            v = inflater.inflate(layoutId, null);
        }

        ConnectionEntry entry = getItem(position);
        // A null entry leaves a recycled row showing whatever it held before.
        if (entry != null) {
            TextView tt = (TextView) v.findViewById(R.id.connection_title);
            tt.setText(entry.getTitle());
            TextView bt = (TextView) v.findViewById(R.id.connection_url);
            bt.setText(entry.getUrl());

            // Both branches set the selection state and the title colour, because a recycled row
            // may still carry the state of its previous position.
            if (position == selectedIndex) {
                v.setSelected(true);
                ((TextView) v.findViewById(R.id.connection_title))
                        .setTextColor(ContextCompat
                                .getColor(context, R.color.revenue_color));
            } else {
                v.setSelected(false);
                ((TextView) v.findViewById(R.id.connection_title))
                        .setTextColor(ContextCompat
                                .getColor(context, R.color.solid_black));
            }

        }
        return v;
    }
}
