/*
 * Handles toolbar menu clicks on the details screen: the refresh item makes the presenter load the
 * product again and is reported as handled, while any other item returns false.
 */
package com.tordabex.products.details;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class RefreshMenuListener implements Toolbar.OnMenuItemClickListener {
    final ProductDetailsFragment fragment;

    RefreshMenuListener(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh_list) {

            fragment.presenter.loadData();

            return true;
        }
        return false;
    }
}
