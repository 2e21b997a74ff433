/*
 * Serves as a base ArrayAdapter for spinners whose subclasses supply each row's label and the
 * currently selected index. Both the closed view and the dropdown rows show the subclass label in
 * black. The dropdown row at getSelectedPosition also gets a highlight background. It is built on
 * the application context from MainApp and the platform simple_spinner_dropdown_item layout.
 */
package com.tordabex.pickup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;

import java.util.List;

public abstract class BaseSpinnerAdapter<T> extends ArrayAdapter<T> {

    public BaseSpinnerAdapter(List<T> objects) {
        super(MainApp.getInstance(), android.R.layout.simple_spinner_dropdown_item, objects);
    }

    protected abstract int getSelectedPosition();

    protected abstract String getItemLabel(int position);

    private void bindTextView(int position, @NonNull View view) {
        TextView textView = view.findViewById(android.R.id.text1);
        // Overwrites the text ArrayAdapter already set from the item, so the label always comes
        // from getItemLabel.
        textView.setText(getItemLabel(position));
        textView.setTextColor(ContextCompat.getColor(MainApp.getInstance(), android.R.color.black));
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View resultView = super.getDropDownView(position, convertView, parent);
        bindTextView(position, resultView);

        View textView = resultView.findViewById(android.R.id.text1);
        // Queried for every row, so the highlight follows the current selection; with selection 2,
        // row 2 gets selected_item and every other row is explicitly set to transparent, which
        // clears any highlight left on a reused view.
        int currentSelectedPosition = getSelectedPosition();
        textView.setBackgroundColor(ContextCompat.getColor(MainApp.getInstance(),
                position == currentSelectedPosition ?
                        R.color.selected_item : R.color.transparent
        ));
        return resultView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View resultView = super.getView(position, convertView, parent);
        bindTextView(position, resultView);
        return resultView;
    }

}
