/*
 * Notifies the fragment through changeLabelInstock() whenever the in-stock label field's text
 * changes.
 */
package com.tordabex.products.edit.presta;

import android.text.Editable;
import android.text.TextWatcher;

class InstockLabelWatcher implements TextWatcher {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    InstockLabelWatcher(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This fires for typed edits and for programmatic setText alike, for example when the
        // presenter refills the label after a language switch.
        fragment.changeLabelInstock();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
