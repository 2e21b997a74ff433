/*
 * Forwards every text change of the watched field to the fragment's changeMinimum_quantity, which
 * reads the value itself. The before and after callbacks are empty.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

class MinimumQuantityTextWatcher implements TextWatcher {

    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta presta;

    MinimumQuantityTextWatcher(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta presta) {
        this.binding = binding;
        this.presta = presta;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        presta.changeMinimum_quantity();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
