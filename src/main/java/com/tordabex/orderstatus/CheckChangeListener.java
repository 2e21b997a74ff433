/*
 * Ties the change checkbox to the dialog's controls: ticking it enables the status spinner and
 * refresh button, and unticking disables both again.
 */
package com.tordabex.orderstatus;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final OrderStatusDialog dialog;

    CheckChangeListener(OrderStatusDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        dialog.setControlsEnabled(checked);
    }
}
