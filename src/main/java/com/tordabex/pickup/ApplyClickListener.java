package com.tordabex.pickup;

import android.view.View;

/**
 * Applies the entered quantity when the Apply button is clicked
 */
class ApplyClickListener implements View.OnClickListener {
    final PickupAdapter adapter;
    final ProductsAdapter.PickupViewHolder holder;

    ApplyClickListener(PickupAdapter adapter, ProductsAdapter.PickupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Same path as pressing Done, so both entry points behave identically.
        adapter.applyPickup(holder);
    }
}
