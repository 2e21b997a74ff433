/*
 * Calls the fragment's changeMetaTitle whenever the watched field's text changes, including
 * setText calls. Only onTextChanged does anything.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

class MetaTitleTextWatcher implements TextWatcher {

    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta presta;

    MetaTitleTextWatcher(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta presta) {
        this.binding = binding;
        this.presta = presta;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        presta.changeMetaTitle();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
