/*
 * Reacts to a choice in the dialog's customer field. It finds the position of the field's current
 * text in the names list and takes the customer at that same position, because both lists were
 * built in one order. It then adds that customer's view and clears the field.
 */
package com.tordabex.products.edit.presta;

import android.view.View;
import android.widget.AdapterView;

import com.tordabex.products.edit.presta.model.Customer;

import java.util.List;

class CustomerClickListener implements AdapterView.OnItemClickListener {
    final CustomerLoadListener owner;
    final List names;
    final List customers;

    CustomerClickListener(CustomerLoadListener customerLoadListener, List list, List list1) {
        owner = customerLoadListener;
        names = list;
        customers = list1;
    }

    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        i = names.indexOf(owner.fragment.mCustomer.getText().toString());
        owner.fragment.addCustomerView((Customer)customers.get(i));
        owner.fragment.mCustomer.setText("");
    }
}
