package com.tordabex.products.edit.presta;

import android.view.View;

import butterknife.a.b_2;

/**
 * Forwards the add-image click to the fragment through the b_2 callback a.
 */
class AddImageClickListener extends b_2 {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta presta;

    AddImageClickListener(ProductEditFragmentPresta_ViewBinding productEditFragmentPresta_ViewBinding, ProductEditFragmentPresta productEditFragmentPresta) {
        super();
        binding = productEditFragmentPresta_ViewBinding;
        presta = productEditFragmentPresta;
    }

    @Override
    public void a(View view) {
        presta.clickAddImage();
    }
}
