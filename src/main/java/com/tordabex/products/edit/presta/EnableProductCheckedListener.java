/*
 * Forwards each change of the enable-product toggle to the fragment's changeEnableProduct(),
 * including changes made by setChecked in code.
 */
package com.tordabex.products.edit.presta;

import android.widget.CompoundButton;

class EnableProductCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    EnableProductCheckedListener(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.changeEnableProduct();
    }
}
