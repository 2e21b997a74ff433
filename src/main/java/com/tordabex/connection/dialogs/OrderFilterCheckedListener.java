/*
 * Copies the dialog's two filter checkboxes into its fields: the not-registered box sets
 * notRegisteredCustomer and the with-orders box sets withOrders, while any other button id is
 * ignored. ApplyClickListener reads these fields when the selection is applied from preferences.
 */
package com.tordabex.connection.dialogs;

import android.widget.CompoundButton;

import com.Magento.MobileAssistant.R;

 class OrderFilterCheckedListener implements CompoundButton.OnCheckedChangeListener {
        final OrdersStatusesDialog fragment;

        OrderFilterCheckedListener(OrdersStatusesDialog fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.not_registered:
                    fragment.notRegisteredCustomer = isChecked;
                    break;
                case R.id.with_orders_only:
                    fragment.withOrders = isChecked;
                    break;
            }
        }
    }
