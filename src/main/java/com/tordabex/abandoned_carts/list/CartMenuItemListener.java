/*
 * Routes toolbar taps on the cart list to the fragment's presenter. Sorting goes to onSortPressed
 * and refresh goes to onReloadRequested, and both report the tap as handled. Any other item
 * returns false and is left to other handlers.
 */
package com.tordabex.abandoned_carts.list;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class CartMenuItemListener implements Toolbar.OnMenuItemClickListener {

    final CartListFragment fragment;

    CartMenuItemListener(CartListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sorting:
                fragment.presenter.onSortPressed();
                return true;
            case R.id.action_refresh:
                fragment.presenter.onReloadRequested();
                return true;
        }
        return false;
    }
}
