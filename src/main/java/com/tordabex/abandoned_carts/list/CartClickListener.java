/*
 * Handles a tap on a cart row. It moves the adapter's selection to the tapped position and asks
 * the adapter to redraw the old and new selected rows. It then opens that cart's details through
 * the adapter.
 */
package com.tordabex.abandoned_carts.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordabex.abandoned_carts.AbandonedCartModel;

class CartClickListener implements View.OnClickListener {

    final CartsAdapter adapter;
    final int position;
    final RecyclerView.ViewHolder holder;
    final AbandonedCartModel model;

    CartClickListener(CartsAdapter adapter, int position, RecyclerView.ViewHolder holder, AbandonedCartModel model) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        // Only a change of selection redraws rows, but tapping the row that is already selected
        // still opens its details below.
        if (adapter.selectedPosition != position) {
            ((CartsAdapter.CartViewHolder) holder).cardLayout.setSelected(true);
            adapter.notifyItemChanged(adapter.selectedPosition);
            adapter.notifyItemChanged(position);
            // The position is stored after the notifications, which only schedule a rebind, so the
            // rows bound in the next layout pass see the new selection.
            adapter.selectedPosition = position;
        }

        int[] location = new int[2];
        ((CartsAdapter.CartViewHolder) holder).customerName.getLocationOnScreen(location);
        adapter.openCartDetail(model);
    }
}
