/*
 * Applies the status selection of an orders-statuses dialog and then closes the dialog. When the
 * dialog was opened from preferences, the selected codes and the two customer flags go as extras
 * on the host activity's intent to the target fragment's onActivityResult with RESULT_OK.
 * Otherwise the host activity, which must implement StatusesSelectedListener or the cast fails,
 * receives the codes directly.
 */
package com.tordabex.connection.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

 class ApplyClickListener implements View.OnClickListener {
        final OrdersStatusesDialog fragment;
        final AlertDialog dialog;

        ApplyClickListener(OrdersStatusesDialog fragment, AlertDialog dialog) {
            this.fragment = fragment;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            if (fragment.fromPrefs) {
                Activity act = fragment.getActivity();
                Intent intent = act.getIntent();
                intent.putExtra("ordersStatuses", fragment.getSelectedCodes());
                intent.putExtra("customerWithOrders", fragment.withOrders);
                intent.putExtra("notRegisteredCustomer", fragment.notRegisteredCustomer);
                fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, intent);
            } else {
                OrdersStatusesDialog.StatusesSelectedListener listener = (OrdersStatusesDialog.StatusesSelectedListener) fragment.getActivity();
                listener.onStatusesSelected(fragment.getSelectedCodes());
            }

            // Dismissal happens on both paths, after the result has been delivered.
            dialog.dismiss();
        }
    }
