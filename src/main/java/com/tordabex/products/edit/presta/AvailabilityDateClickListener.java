/*
 * Forwards a click on the availability-date control to the fragment's clickAvailiabilityDate().
 * The debouncing base class lets only the first of several taps arriving together through to
 * doClick.
 */
package com.tordabex.products.edit.presta;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AvailabilityDateClickListener extends DebouncingOnClickListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    AvailabilityDateClickListener(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View v) {
        fragment.clickAvailiabilityDate();
    }
}
