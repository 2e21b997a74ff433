/*
 * Applies the "without orders" checkbox when it is clicked. The current connection gets 1 or 0,
 * the filter dialog closes, the filter icon is updated and the presenter reloads. With no current
 * connection it only closes the dialog.
 */
package com.tordabex.customers.list;

import android.view.View;
import android.widget.CheckBox;

import com.tordabex.MainApp;

class ShowWithoutOrdersClickListener implements View.OnClickListener {
    final CustomersListFragment fragment;
    final CheckBox checkBox;

    ShowWithoutOrdersClickListener(CustomersListFragment customersListFragment, CheckBox checkBox) {
        fragment = customersListFragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            fragment.filterDialog.dismiss();
            return;
        }
        if (checkBox.isChecked()) {
            MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders = 1;
        } else {
            MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders = 0;
        }
        fragment.filterDialog.dismiss();
        fragment.updateFilterIcon();
        fragment.presenter.loadData();
    }
}
