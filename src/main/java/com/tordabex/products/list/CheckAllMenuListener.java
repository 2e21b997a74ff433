/*
 * Menu item handler that marks every product checked through the list presenter; returning false
 * leaves the click unconsumed, so normal menu handling continues.
 */
package com.tordabex.products.list;

import android.view.MenuItem;

class CheckAllMenuListener implements MenuItem.OnMenuItemClickListener {

    final ProductListFragment presenter;

    CheckAllMenuListener(ProductListFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ((ProductListPresenter) presenter.presenter).setAllChecked(true);
        return false;
    }
}
