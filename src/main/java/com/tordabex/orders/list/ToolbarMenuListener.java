/*
 * Routes toolbar taps on the orders screen to the fragment's presenter. Filter, sorting and
 * refresh each call one presenter method and return true, while any other item returns false and
 * is left unhandled here.
 */
package com.tordabex.orders.list;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    final OrdersFragment fragment;

    ToolbarMenuListener(OrdersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_filter:
                this.fragment.presenter.onFilterPressed();
                return true;
            case R.id.action_sorting:
                this.fragment.presenter.onSortPressed();
                return true;
            case R.id.action_refresh:
                this.fragment.presenter.onReloadRequested();
                return true;
            default:
                return false;
        }
    }
}
