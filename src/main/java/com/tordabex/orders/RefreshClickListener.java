/*
 * On a refresh tap, unless the button is unclickable, disables the controls and starts a
 * LoadStatusesTask kept in the dialog so onDestroyView can cancel it.
 */
package com.tordabex.orders;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final OrderStatusDialog dialog;

    RefreshClickListener(OrderStatusDialog orderStatusDialog) {
        dialog = orderStatusDialog;
    }

    @Override
    public void onClick(View v) {
        if (!dialog.refreshButton.isClickable())
            return;
        dialog.setControlsEnabled(false);
        dialog.loadTask = dialog.new LoadStatusesTask();
        dialog.loadTask.execute();
    }
}
