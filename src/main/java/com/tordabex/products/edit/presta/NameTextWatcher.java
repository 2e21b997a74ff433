/*
 * Calls the fragment's changeName on each text change of the watched field, whether typed or set
 * in code. The changed text is not passed on, and the other callbacks are empty.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

class NameTextWatcher implements TextWatcher {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta presta;

    NameTextWatcher(ProductEditFragmentPresta_ViewBinding productEditFragmentPresta_ViewBinding, ProductEditFragmentPresta productEditFragmentPresta) {
        binding = productEditFragmentPresta_ViewBinding;
        presta = productEditFragmentPresta;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        presta.changeName();
    }
}
