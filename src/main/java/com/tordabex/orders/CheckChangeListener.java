/*
 * Passes every check-state change of the status checkbox to OrderStatusDialog.setControlsEnabled,
 * so the spinner and refresh button follow the checkbox.
 */
package com.tordabex.orders;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final OrderStatusDialog dialog;

    CheckChangeListener(OrderStatusDialog orderStatusDialog) {
        dialog = orderStatusDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChanged) {
        dialog.setControlsEnabled(isChanged);
    }
}
