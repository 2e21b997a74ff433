/*
 * Relays each check-state change of the apply-to-all switch to the fragment's
 * changeApplyToAllProducts(). The new isChecked value is dropped, and the listener also fires when
 * the state is changed in code.
 */
package com.tordabex.products.edit.presta;

import android.widget.CompoundButton;

class ApplyToAllCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    ApplyToAllCheckedListener(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.changeApplyToAllProducts();
    }
}
