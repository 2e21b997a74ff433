/*
 * Routes a debounced click on a radio button to the fragment's onRadioButtonClicked(), cast to
 * RadioButton.
 */
package com.tordabex.products.edit.presta;

import android.view.View;
import android.widget.RadioButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

class RadioButtonClickHandler extends DebouncingOnClickListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    RadioButtonClickHandler(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View v) {
        // Utils.castParam checks the clicked view's type and throws IllegalStateException, naming
        // both methods, if it is not a RadioButton.
        fragment.onRadioButtonClicked(Utils.castParam(v, "doClick", 0, "onRadioButtonClicked", 0, RadioButton.class));
    }
}
