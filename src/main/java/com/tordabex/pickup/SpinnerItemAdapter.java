/*
 * Adapts a StatusItem array for a spinner and colors each row's text by the item's code through
 * AppHelper.getColor, in both the closed view and the dropdown. Rows use their own item and
 * dropdown layouts.
 */
package com.tordabex.pickup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.util.AppHelper;
import com.tordabex.widgets.StatusItem;

public class SpinnerItemAdapter extends ArrayAdapter<StatusItem> {

    private StatusItem[] items;

    public SpinnerItemAdapter(Context context, StatusItem[] objects) {
        super(context, R.layout.my_simple_spinner_item, objects);
        setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
        // The array is kept so that bindTextColor can look up the StatusItem by row position.
        items = objects;
    }

    private View bindTextColor(int position, View view) {
        StatusItem statusItem = items[position];
        TextView spinnerItemText = view.findViewById(android.R.id.text1);
        // The status code picks the text color; Color.BLACK is passed as getColor's second
        // argument.
        spinnerItemText.setTextColor(AppHelper.getColor(statusItem.getCode(), Color.BLACK));
        return view;
    }

    @Override
    public int getCount() {
        // The row count comes from the stored array, and a null array gives zero rows.
        return items != null ? items.length : 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindTextColor(position, super.getDropDownView(position, convertView, parent));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindTextColor(position, super.getView(position, convertView, parent));
    }

}
