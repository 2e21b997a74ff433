/*
 * Starts a new barcode scan when the toolbar's scan item is tapped.
 */
package com.tordabex.products.barcode;

import android.view.MenuItem;

class ScanMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final BarcodeProductsFragment fragment;

    ScanMenuItemListener(BarcodeProductsFragment f) {
        fragment = f;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        fragment.startBarcodeScan();
        // Returning true marks the click as handled, so it is not passed on to the toolbar
        // listener.
        return true;
    }
}
