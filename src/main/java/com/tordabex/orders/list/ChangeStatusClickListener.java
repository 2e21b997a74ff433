/*
 * Opens the status change flow for one order: a tap on the row's change-status button creates an
 * OrderStatusChanger for the adapter's activity and loads its statuses.
 */
package com.tordabex.orders.list;

import android.view.View;

import com.tordabex.orders.OrderModel;
import com.tordabex.orders.OrderStatusChanger;

class ChangeStatusClickListener implements View.OnClickListener {
    final OrdersAdapter adapter;
    final OrderModel order;

    ChangeStatusClickListener(OrdersAdapter adapter, OrderModel order) {
        this.adapter = adapter;
        this.order = order;
    }

    @Override
    public void onClick(View view) {
        new OrderStatusChanger(this.adapter.activity, this.adapter.activity, this.order).loadStatuses();
    }
}
