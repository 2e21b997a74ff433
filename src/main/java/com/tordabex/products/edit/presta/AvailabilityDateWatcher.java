/*
 * Watches the availability-date text field and, on every text change, notifies the fragment by
 * calling two of its methods.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

class AvailabilityDateWatcher implements TextWatcher {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    AvailabilityDateWatcher(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both calls run in this order on each change, whether typed or set in code, and neither
        // receives the changed text.
        fragment.changeAvailiabilityDate();
        fragment.changeAvailabilityDate();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
