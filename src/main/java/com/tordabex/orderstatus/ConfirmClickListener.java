/*
 * Handles the dialog's confirm button: it closes the dialog, performs a back press on the hosting
 * activity, and starts ChangeStatusTask only when the change checkbox is ticked, a status is
 * selected and the order has an id.
 */
package com.tordabex.orderstatus;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Spinner;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final OrderStatusDialog dialog;

    ConfirmClickListener(OrderStatusDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.dismiss();
        dialog.getActivity().onBackPressed();
        if (dialog.changeStatusCheckbox.isChecked()
                && dialog.statusSpinner.getSelectedItemPosition() != Spinner.INVALID_POSITION
                && !TextUtils.isEmpty(dialog.order.getId_order())) {
            dialog.new ChangeStatusTask().execute();
        }
    }
}
