/*
 * Shows the long-press popup for an order. Before the menu appears, it puts the order's customer
 * email into the fragment presenter's search query, so a popup item that starts a search uses that
 * email. The adapter's menu listener must be a FilterableListFragment, or the cast fails.
 */
package com.tordabex.orders.list;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.Magento.MobileAssistant.R;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.orders.OrderModel;

class ItemLongClickListener implements View.OnLongClickListener {
    final OrdersAdapter adapter;
    final OrderModel order;

    ItemLongClickListener(OrdersAdapter ordersAdapter, OrderModel order) {
        adapter = ordersAdapter;
        this.order = order;
    }

    @Override
    public boolean onLongClick(View v) {

        PopupMenu popup = new PopupMenu(adapter.activity, v);

        FilterableListFragment fragment = (FilterableListFragment) adapter.menuItemListener;
        fragment.getPresenter().setSearchQuery(this.order.getCustomerEmail());

        popup.setOnMenuItemClickListener(adapter.menuItemListener);
        popup.inflate(R.menu.menu_order_long_click);
        popup.show();
        return true;
    }
}
