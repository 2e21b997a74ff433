/*
 * Handles toolbar menu clicks on this screen. Refresh reloads the data through the presenter and
 * scan starts a new barcode scan. For any other item it returns false, which leaves the click to
 * the default handling.
 */
package com.tordabex.products.barcode;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    final BarcodeProductsFragment fragment;

    ToolbarMenuListener(BarcodeProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                fragment.presenter.loadData();
                return true;
            // Also reached when the scan item has no listener of its own, since
            // ScanMenuItemListener handles that click first when it is set.
            case R.id.action_scan_barcode:
                fragment.startBarcodeScan();
                return true;
            default:
                return false;
        }
    }
}
