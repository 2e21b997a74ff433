/*
 * Handles the dialog's print button. It dismisses the dialog and prints the order's invoice. When
 * the change-status checkbox is ticked and a status is selected, it also starts a StatusChangeTask
 * and saves that status code and the checkbox state to the connection's preferences, so the next
 * dialog opens with them.
 */
package com.tordabex.orders;

import android.content.DialogInterface;

import com.tordabex.widgets.StatusItem;
import com.tordabex.util.OrderActions;

class PrintClickListener implements DialogInterface.OnClickListener {
    final OrderStatusDialog dialog;

    PrintClickListener(OrderStatusDialog orderStatusDialog) {
        dialog = orderStatusDialog;
    }

    @Override
    public void onClick(DialogInterface dlg, int which) {
        dialog.dismiss();
        OrderActions.getInstance().printInvoice(dialog.order.getOrderId(), dialog.getActivity(), dialog.getActivity());
        if (dialog.changeStatusCheckbox.isChecked() && dialog.statusSpinner.getSelectedItem() != null) {
            dialog.new StatusChangeTask().execute();
            dialog.prefs.edit()
                    .putString("status_code", ((StatusItem) dialog.statusSpinner.getSelectedItem()).getCode())
                    .putBoolean("checkbox_change_order_status", dialog.changeStatusCheckbox.isChecked())
                    .apply();
        }
    }
}
