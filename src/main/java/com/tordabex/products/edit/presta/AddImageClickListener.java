/*
 * The DebouncingOnClickListener base class filters out rapid repeat clicks before doClick is
 * reached, so a burst of taps calls clickAddImage once. The stored fragment is the receiver of the
 * call.
 */
package com.tordabex.products.edit.presta;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards the add-image click to the fragment through the DebouncingOnClickListener callback doClick.
 */
class AddImageClickListener extends DebouncingOnClickListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta presta;

    AddImageClickListener(ProductEditFragmentPresta_ViewBinding productEditFragmentPresta_ViewBinding, ProductEditFragmentPresta productEditFragmentPresta) {
        super();
        binding = productEditFragmentPresta_ViewBinding;
        presta = productEditFragmentPresta;
    }

    @Override
    public void doClick(View view) {
        presta.clickAddImage();
    }
}
