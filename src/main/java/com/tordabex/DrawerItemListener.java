/*
 * Maps navigation drawer selections to fragments on the one-pane activity, naming each fragment by
 * a tag string and passing no arguments, then closes the drawer.
 */
package com.tordabex;

import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class DrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {

    final OnePaneActivity activity;

    DrawerItemListener(OnePaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // An item id not listed here shows nothing, but the drawer still closes below.
        switch (menuItem.getItemId()) {
            case R.id.item_dashboard:
                activity.showFragment("dashboardFragment", null);
                break;

            case R.id.item_orders:
                activity.showFragment("ordersFragment", null);
                // Clears the pending status filter so a stale notification target is not reopened in the
                // orders list.
                MainApp.getInstance().setPendingStatusFilter(null);
                break;

            case R.id.item_customers:
                activity.showFragment("customersFragment", null);
                break;

            case R.id.item_products:
                activity.showFragment("productsFragment", null);
                break;

            case R.id.item_abandoned_cart:
                activity.showFragment("abandonedCartFragment", null);
                break;
        }

        activity.drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false tells NavigationView not to show the tapped item as selected, so the
        // drawer's checked state does not follow these taps.
        return false;
    }
}
