/*
 * Deletes one specific price when its row's delete control is clicked, from both the product and
 * the on-screen list.
 */
package com.tordabex.products.edit.presta;

import android.view.View;

import com.tordabex.products.edit.presta.model.SpecificPrice;

class SpecificPriceDeleteListener implements View.OnClickListener {
    final ProductEditFragmentPresta fragment;
    final SpecificPrice price;
    final View row;

    SpecificPriceDeleteListener(ProductEditFragmentPresta fragment, SpecificPrice price, View row) {
        this.fragment = fragment;
        this.price = price;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        // The price object captured at construction identifies what to remove. The row leaves the
        // container only after the model has been updated.
        fragment.prestaPresenter.removeSpecificPrice2(price);
        fragment.mSpecificPriceContainer.removeView(row);
    }
}
