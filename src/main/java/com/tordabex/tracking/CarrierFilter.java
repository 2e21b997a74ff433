/*
 * Filters the carrier dialog's list by matching the search field's text against carrier names,
 * ignoring case. performFiltering reads the dialog's full carrier list and its search field, and
 * publishResults puts a fresh CarrierAdapter for the result on the list view.
 */
package com.tordabex.tracking;

import android.widget.Filter;

import com.Magento.MobileAssistant.R;

import java.util.ArrayList;

class CarrierFilter extends Filter {
    final CarrierListDialog.CarrierAdapter adapter;

    CarrierFilter(CarrierListDialog.CarrierAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint) {

        // The constraint argument is ignored; the text is read straight from the dialog's search
        // field.
        String filterString = adapter.dialog.searchEdit.getText().toString().toLowerCase();
        Filter.FilterResults results = new Filter.FilterResults();
        // An empty search returns the full carriers list itself. Example: "ex" keeps a carrier
        // named "Express", because both strings are lower-cased before contains.
        if (filterString.length() > 0) {
            ArrayList<CarrierItem> filterList = new ArrayList<>();
            for (CarrierItem ci : adapter.dialog.carriers) {
                if (ci.getName().toLowerCase().contains(filterString))
                    filterList.add(ci);
            }
            results.count = filterList.size();
            results.values = filterList;
        } else {
            results.count = adapter.dialog.carriers.size();
            results.values = adapter.dialog.carriers;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
        adapter.filtered = (ArrayList<CarrierItem>) results.values;
        // A new adapter is built over the filtered list and set on the list view, and the dialog's
        // adapter field is updated to match.
        adapter.dialog.adapter = adapter.dialog.new CarrierAdapter(R.layout.carrier_list_item, adapter.filtered);
        adapter.dialog.listView.setAdapter(adapter.dialog.adapter);
    }
}
