/*
 * Shows or hides the discount tax container on the specific price dialog fragment, depending on
 * which spinner position is selected.
 */
package com.tordabex.products.edit.presta;

import android.view.View;
import android.widget.AdapterView;

class DiscountTaxVisibilityListener implements AdapterView.OnItemSelectedListener {
    final SpecificPriceDialogFragment fragment;

    DiscountTaxVisibilityListener(SpecificPriceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only position 1 hides the container; INVISIBLE keeps its layout space, so the dialog
        // does not shift. Every other position shows it.
        fragment.containerDiscountTax.setVisibility(position == 1?View.INVISIBLE:View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
