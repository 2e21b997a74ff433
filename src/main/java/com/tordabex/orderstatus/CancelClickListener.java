/*
 * Closes the status dialog when its negative button is pressed, without changing the order or
 * starting any request.
 */
package com.tordabex.orderstatus;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final OrderStatusDialog dialog;

    CancelClickListener(OrderStatusDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
    }
}
