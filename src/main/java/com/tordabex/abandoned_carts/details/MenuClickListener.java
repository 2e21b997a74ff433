/*
 * Reloads the cart on any toolbar menu item click and returns false, so the click is not reported
 * as consumed.
 */
package com.tordabex.abandoned_carts.details;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class MenuClickListener implements Toolbar.OnMenuItemClickListener {

    final CartDetailsFragment fragment;

    MenuClickListener(CartDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        fragment.presenter.loadData();

        return false;
    }
}
