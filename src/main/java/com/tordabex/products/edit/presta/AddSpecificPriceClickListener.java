/*
 * Turns a click on the add-specific-price control into a call to the fragment's
 * clickAddSpecific(). The ButterKnife debouncing base class collapses a rapid double tap into a
 * single call.
 */
package com.tordabex.products.edit.presta;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AddSpecificPriceClickListener extends DebouncingOnClickListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    AddSpecificPriceClickListener(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View v) {
        fragment.clickAddSpecific();
    }
}
