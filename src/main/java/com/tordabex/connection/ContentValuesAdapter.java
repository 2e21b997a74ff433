/*
 * Lists ContentValues items, each drawn as one text view showing the item's "name" value in the
 * colour taken from its "color" value. getCount and getItem read the list passed to the
 * constructor directly. Each row keeps a ViewHolder in its tag, so findViewById runs only when the
 * row is first inflated.
 */
package com.tordabex.connection;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ContentValuesAdapter extends ArrayAdapter<ContentValues> {

    Context context;
    int layoutId;
    List<ContentValues> items;

    public ContentValuesAdapter(Context context, int layoutId, List<ContentValues> items) {
        super(context, layoutId, items);
        this.items = items;
        this.layoutId = layoutId;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, null);

            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) row
                    .findViewById(android.R.id.text1);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        ContentValues item = items.get(position);

        // Every item must hold a "name" value: get returns null for a missing key, and calling
        // toString on null throws.
        viewHolder.nameView.setText(item.get("name").toString());
        int textColor = Color.BLACK;
        // Any problem with the colour, such as a missing key or a string Color.parseColor rejects,
        // leaves the text black. For example, "#FF0000" and "red" both give red, while "bogus"
        // falls back to black.
        try {
            textColor = Color.parseColor(item.get("color").toString());
        } catch (Exception e) {
        }
        viewHolder.nameView.setTextColor(textColor);

        return row;
    }

    @Override
    public ContentValues getItem(int position) {
        return items.get(position);
    }

    private class ViewHolder {
        TextView nameView;
    }
}
