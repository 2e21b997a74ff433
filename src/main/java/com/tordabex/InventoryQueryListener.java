/*
 * Handles the result of an in-app billing inventory query and decides whether ads are shown. On
 * success it stores the inventory on the application object. With no purchase it then turns on the
 * show_ads preference and refreshes ads. With a purchase it turns ads off in preferences and
 * app-wide, and sends a paid analytics event.
 */
package com.tordabex;

import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;
import com.tordabex.in_app_billing.Inventory;
import com.tordabex.preferences.PreferenceController;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

class InventoryQueryListener implements BillingHelper.QueryInventoryListener {

    final ParentActivity activity;

    InventoryQueryListener(ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory) {
        Timber.i("Query inventory finished.");

        // A missing helper and a failed query both fall back to refreshing ads and leave the
        // stored show_ads preference as it was.
        if (activity.billingHelper == null) {
            activity.refreshAds();
            return;
        }

        if (result.isFailure()) {
            Timber.w("Failed to query inventory: " + result);
            activity.refreshAds();
            return;
        }

        Timber.i("Query inventory was successful.");
        MainApp.getInstance().setBillingManager(inventory);

        PreferenceController controller = new PreferenceController(activity.getApplicationContext());

        // Do we have the premium upgrade?
        if (!BillingHelper.hasPurchase()) {
            Timber.w("Query inventory purchase does not exist.");

            controller.getString("show_ads");
            controller.setBoolean("show_ads", true);

            activity.refreshAds();
        } else {
            // A purchase turns ads off, and refreshAds is not called on this branch.
            controller.setBoolean("show_ads", false);

            MainApp.getInstance().setAdsDisabled(true);
            // The event is recorded under the Banner Ad category with the action Paid.
            MainApp.getInstance().getTracker().send(
                    new HitBuilders.EventBuilder().setCategory("Banner Ad").setAction("Paid").build()
            );
        }
    }
}
