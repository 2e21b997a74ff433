/*
 * Runs the fragment's chageLanguageSpinnerSelectedItem whenever the adapter view reports a
 * selection. The position and id are not passed on, so the fragment reads the selection itself,
 * and losing the selection does nothing.
 */
package com.tordabex.products.edit.presta;

import android.view.View;
import android.widget.AdapterView;

class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta presta;

    LanguageSelectedListener(ProductEditFragmentPresta_ViewBinding productEditFragmentPresta_ViewBinding, ProductEditFragmentPresta productEditFragmentPresta) {
        binding = productEditFragmentPresta_ViewBinding;
        presta = productEditFragmentPresta;
    }

    public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {
        presta.chageLanguageSpinnerSelectedItem();
    }

    public void onNothingSelected(AdapterView<?> adapterview) {
    }
}
