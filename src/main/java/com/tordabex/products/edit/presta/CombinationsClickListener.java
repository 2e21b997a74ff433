/*
 * Opens the combinations screen through the fragment's openCombinations() when the combinations
 * control is clicked, with rapid repeat taps debounced.
 */
package com.tordabex.products.edit.presta;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class CombinationsClickListener extends DebouncingOnClickListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    CombinationsClickListener(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View v) {
        fragment.openCombinations();
    }
}
