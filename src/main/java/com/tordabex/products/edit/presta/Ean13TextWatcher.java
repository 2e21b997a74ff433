/*
 * Forwards every text change of the watched field, whether typed or set in code, to the fragment's
 * changeEan13OrJan. No text is passed on, and the before and after callbacks are empty.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

class Ean13TextWatcher implements TextWatcher {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta presta;

    Ean13TextWatcher(ProductEditFragmentPresta_ViewBinding productEditFragmentPresta_ViewBinding, ProductEditFragmentPresta productEditFragmentPresta) {
        binding = productEditFragmentPresta_ViewBinding;
        presta = productEditFragmentPresta;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        presta.changeEan13OrJan();
    }
}
