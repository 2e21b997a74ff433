/*
 * ArrayAdapter builds each row and fills text1 from toString(); bindWebsite then fills text2 with
 * the item's website, for the closed spinner and its drop-down alike.
 */
package com.tordabex.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter for store groups: each row shows the group's name and, below it, its website.
 * The row layout holds android.R.id.text1 (name) and android.R.id.text2 (website).
 */
public class StatusItemAdapter extends ArrayAdapter<StatusItem> {
    private final int layoutId;

    public StatusItemAdapter(Context context, int layoutId, StatusItem[] items) {
        super(context, layoutId, android.R.id.text1, items);
        this.layoutId = layoutId;
        // The drop-down uses the same layout, so text2 is found in both kinds of view.
        setDropDownViewResource(layoutId);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindWebsite(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindWebsite(position, super.getDropDownView(position, convertView, parent));
    }

    private View bindWebsite(int position, View view) {
        TextView website = view.findViewById(android.R.id.text2);
        StatusItem item = getItem(position);
        // Rows are recycled, so text and visibility are reset on every bind or an old website
        // could linger; a layout without text2 is left untouched, and a null or empty website
        // hides the line with GONE.
        if (website != null) {
            String text = item == null ? null : item.getWebsite();
            website.setText(text);
            website.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return view;
    }
}
