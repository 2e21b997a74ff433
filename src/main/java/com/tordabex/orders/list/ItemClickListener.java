/*
 * Handles a tap on an order row. It clears the adapter's focusOrderId so a pushed order no longer
 * pins the highlight, moves selectedPosition to this row while redrawing the old and new rows,
 * then opens the order's details through the adapter. The position is the one captured when the
 * row was bound, not one looked up at tap time.
 */
package com.tordabex.orders.list;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.tordabex.orders.OrderModel;

class ItemClickListener implements View.OnClickListener {
    final OrdersAdapter adapter;
    final int position;
    final RecyclerView.ViewHolder holder;
    final OrderModel order;

    ItemClickListener(OrdersAdapter adapter, int position, RecyclerView.ViewHolder holder, OrderModel order) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.order = order;
    }

    @Override
    public void onClick(View view) {
        adapter.focusOrderId = 0;
        // Tapping the row that is already selected skips the redraw and only opens the details
        // again.
        if (adapter.selectedPosition != this.position) {
            ((OrdersAdapter.OrderViewHolder) this.holder).itemLayout.setSelected(true);
            adapter.notifyItemChanged(adapter.selectedPosition);
            adapter.notifyItemChanged(this.position);
            adapter.selectedPosition = this.position;
        }

        int[] coordinates = new int[2];
        ((OrdersAdapter.OrderViewHolder) this.holder).customerName.getLocationOnScreen(coordinates);
        DisplayMetrics dm = new DisplayMetrics();
        adapter.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        adapter.showOrderDetails(this.order);
    }
}
