package com.tordabex.products.list;

import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;
import timber.log.Timber;

/**
 * Queries owned items once billing is ready; on setup failure it only logs.
 */
class BillingSetupListener implements BillingHelper.IabSetupListener {

    final ProductListFragment presenter;

    BillingSetupListener(ProductListFragment plFragment) {
        this.presenter = plFragment;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Timber.w("Problem setting up in-app billing: " + result);
            return;
        }

        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
        Timber.i("Setup successful. Querying inventory.");
        presenter.queryInventory();
    }
}
