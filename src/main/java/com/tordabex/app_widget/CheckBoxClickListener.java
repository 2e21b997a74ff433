/*
 * Copies a status check box's new state into the StatusItem held in its tag, so the model follows
 * each tap.
 */
package com.tordabex.app_widget;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener
{
    final OrdersStatuses.StatusAdapter adapter;

    //constructor
    CheckBoxClickListener(OrdersStatuses.StatusAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {

        CheckBox cb = (CheckBox) v;
        // The adapter resets this tag on every bind, so a recycled box updates the item it
        // currently shows.
        OrdersStatuses.StatusItem item = (OrdersStatuses.StatusItem) cb.getTag();
        item.setChecked(cb.isChecked());
    }
}
