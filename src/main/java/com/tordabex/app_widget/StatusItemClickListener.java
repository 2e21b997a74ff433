/*
 * Handles row taps in the status list by flipping the checked flag of the StatusItem at that
 * position, the flag saveSelection later reads.
 */
package com.tordabex.app_widget;

import android.view.View;
import android.widget.AdapterView;

class StatusItemClickListener implements AdapterView.OnItemClickListener
{
    final OrdersStatuses activity;

    //constructor
    StatusItemClickListener(OrdersStatuses activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrdersStatuses.StatusItem item = (OrdersStatuses.StatusItem) parent.getItemAtPosition(position);

        item.setChecked(!item.isChecked());
    }
}
