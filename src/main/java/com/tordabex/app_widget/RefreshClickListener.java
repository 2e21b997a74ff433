/*
 * Reloads the status list by calling loadStatuses on the activity each time the button is clicked.
 */
package com.tordabex.app_widget;

import android.view.View;

class RefreshClickListener implements View.OnClickListener
{
    final OrdersStatuses activity;

    //constructor
    RefreshClickListener(OrdersStatuses activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.loadStatuses();
    }
}
