/*
 * Handles a tap in the status list by storing the tapped position in the adapter, then calling
 * notifyDataSetChanged so the list rebuilds its rows with that selection.
 */
package com.tordabex.orders;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final OrderStatusChanger screen;
    final OrderStatusChanger.StatusChoiceAdapter adapter;

    ItemClickListener(OrderStatusChanger screen, OrderStatusChanger.StatusChoiceAdapter adapter) {
        this.screen = screen;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.adapter.setSelectedPosition(position);
        this.adapter.notifyDataSetChanged();
    }
}
