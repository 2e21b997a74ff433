/*
 * A second debounced radio-button click handler, identical in behaviour. It sends the click to the
 * same onRadioButtonClicked() method on the fragment.
 */
package com.tordabex.products.edit.presta;

import android.view.View;
import android.widget.RadioButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

class RadioButtonClickHandlerSecond extends DebouncingOnClickListener {
    final ProductEditFragmentPresta_ViewBinding binding;
    final ProductEditFragmentPresta fragment;

    RadioButtonClickHandlerSecond(ProductEditFragmentPresta_ViewBinding binding, ProductEditFragmentPresta fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View v) {
        // The cast throws IllegalStateException if the view bound to this handler is not a
        // RadioButton.
        fragment.onRadioButtonClicked(Utils.castParam(v, "doClick", 0, "onRadioButtonClicked", 0, RadioButton.class));
    }
}
