package com.tordabex.products;

import android.widget.Spinner;

import com.tordabex.pickup.BaseSpinnerAdapter;

import java.util.List;

/**
 * Feeds SortableOption items to BaseSpinnerAdapter, labelling each item by its name and reading
 * the current selection from the spinner given at construction. Labels index the list passed in by
 * position.
 */
public class ProductSpinnerAdapter extends BaseSpinnerAdapter<SortableOption> {
    private List<SortableOption> items;
    private Spinner spinner;

    public ProductSpinnerAdapter(List<SortableOption> items, Spinner spinner) {
        super(items);
        this.items = items;
        this.spinner = spinner;
    }

    @Override
    protected int getSelectedPosition() {
        return spinner.getSelectedItemPosition();
    }

    @Override
    protected String getItemLabel(int position) {
        return items.get(position).getName();
    }
}
