/*
 * When the filter dialog closes, copies the checkbox state to the current connection as 1 or 0. It
 * then saves that value in the store database row for the connection's id, so the choice is kept.
 * Nothing happens when there is no current connection. A dismiss from
 * ShowWithoutOrdersClickListener also triggers this, which writes the same value again.
 */
package com.tordabex.customers.list;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.tordabex.MainApp;
import com.tordabex.database.StoreDao;

class ShowWithoutOrdersDismissListener implements DialogInterface.OnDismissListener {
    final CustomersListFragment fragment;
    final CheckBox checkBox;

    ShowWithoutOrdersDismissListener(CustomersListFragment customersListFragment, CheckBox checkBox) {
        fragment = customersListFragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (MainApp.getInstance().getCurrentConnection() == null)
            return;

        MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders = checkBox.isChecked() ? 1 : 0;

        StoreDao storeDao = new StoreDao(fragment.getContext());
        ContentValues values = new ContentValues();
        // Saved under the "show_customer_without_orders" column with the connection's current
        // value.
        values.put("show_customer_without_orders", MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders);
        storeDao.updateValues(values, MainApp.getInstance().getCurrentConnection().connectionId);
    }
}
