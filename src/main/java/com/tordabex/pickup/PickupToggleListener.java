/*
 * Handles a card click by opening or closing the row's quantity editor along with the soft
 * keyboard, unless the product has nothing left to take.
 */
package com.tordabex.pickup;

import android.view.View;

import com.tordabex.products.ProductModel;
import com.tordabex.util.KeyboardUtils;

/**
 * Shows or hides the quantity input of a product card
 */
class PickupToggleListener implements View.OnClickListener {

    final PickupAdapter adapter;
    final ProductsAdapter.PickupViewHolder holder;

    PickupToggleListener(PickupAdapter adapter, ProductsAdapter.PickupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A product at quantity "0" is complete, so its card ignores clicks.
        if ("0".equals(((ProductModel) holder.itemView.getTag()).getQtyTake()))
            return;
        if (holder.editQtyContainer.getVisibility() != View.VISIBLE) {
            holder.editQtyContainer.setVisibility(View.VISIBLE);
            holder.qtyInput.requestFocus();
            KeyboardUtils.showKeyboard(adapter.activity, holder.qtyInput);
        }
        else {
            holder.editQtyContainer.setVisibility(View.GONE);
            // Clearing on close means the editor reopens empty, and applyPickup treats empty input
            // as no change.
            holder.qtyInput.setText("");
            KeyboardUtils.hideKeyboard(adapter.activity, holder.qtyInput.getWindowToken());
        }
    }
}
