/*
 * Handles a tap in the carrier list: it reports the tapped carrier's id and the current search
 * text to the dialog's listener, then closes the dialog.
 */
package com.tordabex.tracking;

import android.view.View;
import android.widget.AdapterView;

class CarrierClickListener implements AdapterView.OnItemClickListener {
    final CarrierListDialog dialog;

    CarrierClickListener(CarrierListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // getItemAtPosition reads from the list's current adapter, so after filtering the position
        // indexes the filtered list.
        CarrierItem clickedItem = (CarrierItem) listView.getItemAtPosition(position);
        dialog.listener.onCarrierSelected(clickedItem.getId(), dialog.searchEdit.getText().toString());
        dialog.dismiss();
    }
}
