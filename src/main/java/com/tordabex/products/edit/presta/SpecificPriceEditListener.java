/*
 * Opens a dialog to edit the specific price captured when its row was built.
 */
package com.tordabex.products.edit.presta;

import android.view.View;

import com.tordabex.products.edit.presta.model.SpecificPrice;

class SpecificPriceEditListener implements View.OnClickListener {
    final ProductEditFragmentPresta fragment;
    final SpecificPrice price;

    SpecificPriceEditListener(ProductEditFragmentPresta fragment, SpecificPrice price) {
        this.fragment = fragment;
        this.price = price;
    }

    @Override
    public void onClick(View v) {
        SpecificPriceDialogFragment dataFragment = new SpecificPriceDialogFragment();
        dataFragment.setSpecificPrice(price);
        // Targeting the fragment with request code 1 gives the dialog a way to report back to the
        // fragment. The dialog is shown with the fragment's manager under the tag "dialog".
        dataFragment.setTargetFragment(fragment, 1);
        dataFragment.show(fragment.getFragmentManager(), "dialog");
    }
}
