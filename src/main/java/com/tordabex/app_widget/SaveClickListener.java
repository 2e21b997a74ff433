/*
 * Saves the current check box selection into the widget preferences and then finishes the
 * activity, so saving always comes before closing.
 */
package com.tordabex.app_widget;

import android.view.View;

class SaveClickListener implements View.OnClickListener
{
    final OrdersStatuses activity;

    //constructor
    SaveClickListener(OrdersStatuses activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.saveSelection();
        this.activity.finish();
    }
}
