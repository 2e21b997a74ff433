/*
 * Turns a customer search response into autocomplete suggestions. Each customer_list entry is
 * mapped to a Customer with Gson, and each customer's getValue string becomes an adapter item.
 * Both lists go to a CustomerClickListener, and they share one order, so a position in the names
 * list picks the matching customer.
 */
package com.tordabex.products.edit.presta;

import android.widget.ArrayAdapter;

import com.google.gson.Gson;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.products.edit.presta.model.Customer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class CustomerLoadListener implements SpecificPriceDialogFragment.CustomerListener {
    final SpecificPriceDialogFragment fragment;

    CustomerLoadListener(SpecificPriceDialogFragment specificPriceDialogFragment) {
        fragment = specificPriceDialogFragment;
    }

    public void onResult(ErrorInfo errorinfo) {
        Gson jsonmapper = new Gson();
        // optJSONArray gives null when the key is missing, which the loop below treats as an empty list.
        JSONArray array = errorinfo.jsonObject.optJSONArray("customer_list");
        ArrayList arraylist1 = new ArrayList();
        for(int i = 0; array != null && i < array.length(); i++) {
            arraylist1.add(jsonmapper.fromJson(String.valueOf(array.optJSONObject(i)), Customer.class));
        }

        List list = new ArrayList();
        for(int j = 0; j < arraylist1.size(); j++) {
            list.add(((Customer)arraylist1.get(j)).getValue());
        }

        ArrayAdapter adapter = new ArrayAdapter(MainApp.getInstance(), R.layout.item_autocomplete_customer, list);
        fragment.mCustomer.setAdapter(adapter);
        // Setting the field's own text again and then moving the cursor to the end of that text
        // leaves the typed text and caret where the user had them.
        fragment.mCustomer.setText(fragment.mCustomer.getText().toString());
        fragment.mCustomer.setSelection(fragment.mCustomer.getText().length());
        fragment.mCustomer.setOnItemClickListener(new CustomerClickListener(this, list, arraylist1));
    }
}
