/*
 * Turns navigation drawer selections into section ids for the owning TwoPaneActivity and passes
 * each id to its showAccountError method: dashboard 0, orders 1, customers 2, products 6 or 3,
 * abandoned carts 4.
 */
package com.tordabex;

import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class DrawerItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
    final TwoPaneActivity activity;

    DrawerItemSelectedListener(TwoPaneActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Selecting the section already shown is ignored, so that section is not rebuilt.
        if (activity.currentSection == menuItem.getItemId())
            return false;
        switch (menuItem.getItemId()) {
            case R.id.item_dashboard:
                activity.showAccountError(0);
                break;
            case R.id.item_orders:
                // Opening orders clears any pending status filter; if one was set, the
                // in-background flag is raised before it is cleared.
                if (MainApp.getInstance().getPendingStatusFilter() != null) {
                    MainApp.getInstance().setInBackground(true);
                }
                MainApp.getInstance().setPendingStatusFilter(null);
                activity.showAccountError(1);
                break;
            case R.id.item_customers:
                activity.showAccountError(2);
                break;
            case R.id.item_products:
                // Products use id 6 when the activity reports support for the new products screen,
                // otherwise id 3.
                if (activity.supportsNewProducts()) {
                    activity.showAccountError(6);
                } else {
                    activity.showAccountError(3);
                }
                break;
            case R.id.item_abandoned_cart:
                activity.showAccountError(4);
                break;
        }
        // Returning false tells NavigationView not to mark the item as selected; an item id that
        // matches no case also ends here with no action.
        return false;
    }
}
