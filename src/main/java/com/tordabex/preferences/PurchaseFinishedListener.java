/*
 * Handles the end of an in-app purchase for InAppProductsFragment. A disposed helper shows a fixed
 * toast, and a failed result shows the toast for the result's own message id; in both cases
 * nothing else runs. On success it sends an analytics event and then calls the fragment's
 * onPurchased.
 */
package com.tordabex.preferences;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;
import com.tordabex.in_app_billing.Purchase;
import com.google.android.gms.analytics.HitBuilders;

import timber.log.Timber;

/**
 * Listener that's called when we finish a purchase
 */
class PurchaseFinishedListener implements BillingHelper.PurchaseFinishedListener {
    final InAppProductsFragment fragment;

    PurchaseFinishedListener(InAppProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {

        Timber.d("Purchase finished: " + result + ", purchase: " + purchase);

        // if we were disposed of in the meantime, quit.
        if (fragment.mInAppBillingHelper == null) {
            fragment.showToast(R.string.in_app_product_cannot_get_purchase);
            return;
        }

        if (result.isFailure()) {
            Timber.e("Error purchasing: " + result);
            fragment.showToast(result.getMessageId());
            return;
        }

        Timber.i("Purchase successful.");

        // Any exception from sending the analytics event is logged and dropped, so a tracker
        // failure does not stop onPurchased from running.
        try {
            MainApp.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("In-App Products")
                    .setAction("Disable Ads purchased")
                    .build());
        } catch (Exception e) {
            Timber.w(e);
        }

        fragment.onPurchased();
    }
}
