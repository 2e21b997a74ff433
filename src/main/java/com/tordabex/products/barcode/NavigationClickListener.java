/*
 * Handles the toolbar's navigation icon. When a fragment tagged
 * "productsSearchedByBarcodeFragment" is found, it is removed with a close transition, loading is
 * turned off, and the products screen is shown again: section 3 in two-pane mode, or the
 * "productsFragment" fragment in one-pane mode. When no such fragment exists, the drawer opens
 * from the start edge instead.
 */
package com.tordabex.products.barcode;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.view.View;

import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.ParentActivity;
import com.tordabex.TwoPaneActivity;

class NavigationClickListener implements View.OnClickListener {
    final BarcodeProductsFragment fragment;

    NavigationClickListener(BarcodeProductsFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fManager = ((ParentActivity) fragment.activity).getSupportFragmentManager();
        FragmentTransaction ft = fManager.beginTransaction();
        Fragment barcodeFragment = fManager.findFragmentByTag("productsSearchedByBarcodeFragment");
        if (barcodeFragment != null) {
            ft.remove(barcodeFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
            ((ParentActivity) fragment.activity).setLoading(false);
            if (MainApp.getInstance().isTwoPane()) {
                ((TwoPaneActivity) fragment.activity).showSection(3);
            } else {
                ((OnePaneActivity) fragment.activity).showFragment("productsFragment", null);
            }
        } else {
            ((ParentActivity) fragment.activity).getDrawerLayout().openDrawer(GravityCompat.START);
        }
    }
}
