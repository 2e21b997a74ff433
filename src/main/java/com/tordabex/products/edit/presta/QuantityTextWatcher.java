/*
 * Runs the fragment's changeQuantity each time the watched field's text changes, typed or set in
 * code. No text is passed on, and only onTextChanged acts.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

class QuantityTextWatcher implements TextWatcher {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta presta;

    QuantityTextWatcher(ProductEditFragmentPresta_ViewBinding productEditFragmentPresta_ViewBinding, ProductEditFragmentPresta productEditFragmentPresta) {
        binding = productEditFragmentPresta_ViewBinding;
        presta = productEditFragmentPresta;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        presta.changeQuantity();
    }
}
