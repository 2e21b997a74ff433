package com.tordabex.orderstatus;

import android.view.View;

/**
 * Order Status feature : refresh button click listener
 * <p>
 * Called when user clicks refresh button
 * </p>
 *
 * @see android.view.View.OnClickListener
 */
class RefreshClickListener implements View.OnClickListener {

    final OrderStatusDialog dialog;

    RefreshClickListener(OrderStatusDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Clickability doubles as the "load in progress" flag, because setControlsEnabled(false)
        // clears it until the task finishes.
        if (!dialog.refreshButton.isClickable()) {
            return;
        }

        dialog.setControlsEnabled(false);

        // A fresh task is needed each time because an AsyncTask can be executed only once; the
        // field keeps it so onDestroyView can cancel it.
        dialog.statusesTask = dialog.new LoadStatusesTask();
        dialog.statusesTask.execute();
    }
}
