/*
 * Handles a tap on a customer card. The tap is ignored while the card's ClickGuard reports it is
 * blocked. Otherwise the listener clears the adapter's highlight, moves the selection to this row
 * and opens the customer through the adapter. It writes the adapter's selectedPosition and
 * highlightedCustomerId fields directly.
 */
package com.tordabex.customers.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordabex.widgets.ClickGuard;

class CustomerClickListener implements View.OnClickListener {
    final CustomerAdapter adapter;
    final ClickGuard clickGate;
    final int position;
    final RecyclerView.ViewHolder holder;
    final CustomerModel model;

    CustomerClickListener(CustomerAdapter adapter, ClickGuard clickGate, int position, RecyclerView.ViewHolder holder, CustomerModel model) {
        this.adapter = adapter;
        this.clickGate = clickGate;
        this.position = position;
        this.holder = holder;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        if (clickGate.isBlocked()) {
            return;
        }
        // Clearing the highlight stops later binds from moving the selection back to the
        // highlighted customer.
        adapter.highlightedCustomerId = 0;

        if (adapter.selectedPosition != position) {
            ((CustomerAdapter.CustomerViewHolder) holder).cardLayout.setSelected(true);

            // The old selectedPosition is used here, before it is overwritten, so the previously
            // selected row is redrawn.
            adapter.notifyItemChanged(adapter.selectedPosition);
            adapter.selectedPosition = position;
        }

        int[] position = new int[2];
        ((CustomerAdapter.CustomerViewHolder) holder).nameView.getLocationOnScreen(position);

        CustomerModel extra = model;

        // The details are opened only for a non-null model.
        if (extra != null) {
            adapter.openCustomer(extra);
        }
    }
}
