/*
 * Each text change in the watched field, typed or programmatic, calls the fragment's
 * changeMetaDescription. The before and after callbacks are empty, and no text is handed over.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

class MetaDescriptionTextWatcher implements TextWatcher {

    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta presta;

    MetaDescriptionTextWatcher(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta presta) {
        this.binding = binding;
        this.presta = presta;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        presta.changeMetaDescription();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
