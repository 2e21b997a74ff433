/*
 * Handles the billing result of a purchase launched from the details fragment. A failure is logged
 * and its message shown as a toast; a success sends an analytics event named after the purchased
 * item's title, then lets the fragment thank the user and open the editor.
 */
package com.tordabex.products.details;

import com.tordabex.MainApp;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;
import com.tordabex.in_app_billing.Purchase;
import timber.log.Timber;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;


class PurchaseFinishedListener implements BillingHelper.PurchaseFinishedListener {
    final ProductDetailsFragment fragment;

    PurchaseFinishedListener(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        if (result.isFailure()) {
            // Handle error
            Timber.d("Error purchasing: " + result);
            fragment.showToastMessage(result.getMessage());
            return;
        }

        // Any exception while building or sending the analytics event is logged, so it cannot stop
        // the success path.
        try {
            Tracker tracker = MainApp.getInstance().getTracker();

            tracker.send((new HitBuilders.EventBuilder()).setCategory("In-App Products").setAction(fragment.billingInventory.getTitle() + " purchased").build());
        } catch (Exception e) {
            Timber.e(e);
        }

        fragment.onPurchaseSuccess();
    }

}
