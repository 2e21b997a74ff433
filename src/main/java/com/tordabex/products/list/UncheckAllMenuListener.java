/*
 * Menu item handler that clears every product's checked state through the list presenter;
 * returning false leaves the click unconsumed, so normal menu handling continues.
 */
package com.tordabex.products.list;

import android.view.MenuItem;

class UncheckAllMenuListener implements MenuItem.OnMenuItemClickListener {

    final ProductListFragment presenter;

    UncheckAllMenuListener(ProductListFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ((ProductListPresenter) presenter.presenter).setAllChecked(false);
        return false;
    }
}
