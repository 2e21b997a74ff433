/*
 * Bridges billing setup to the purchase flow: when the billing helper reports that setup has
 * finished, a failed result is only logged, while a successful one makes the owning fragment start
 * the purchase.
 */
package com.tordabex.products.details;

import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;

import timber.log.Timber;

class BillingSetupListener implements BillingHelper.IabSetupListener {
    final ProductDetailsFragment fragment;

    BillingSetupListener(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Timber.w("Problem setting up in-app billing: " + result);
            return;
        }

        // Hooray, IAB is fully set up!
        Timber.i("Setup successful. Querying inventory.");

        // The purchase is reached only after a successful setup, because the failure branch
        // returns first.
        fragment.startPurchase();
    }

}
