package com.tordabex.preferences;

import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;

import app.log.Logger;

/**
 * Listener that's called when in-app billing setup finishes
 */
class SetupFinishedListener implements BillingHelper.IabSetupListener {
    final InAppProductsFragment fragment;

    SetupFinishedListener(InAppProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Logger.info("Setup finished.");
        // On failure nothing is queried and the fragment's list state is left untouched.
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Logger.info("Problem setting up in-app billing" + result);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (fragment.mInAppBillingHelper == null) return;

        // IAB is fully set up. Now query what products are currently "hawked"
        // by this app
        Logger.info("Setup successful. Querying inventory.");
        try {
            fragment.mInAppBillingHelper.queryInventoryAsync(fragment.mGotInventoryListener);
        } catch (BillingHelper.BillingException e) {
            Logger.warn("Error querying inventory. Another async operation in progress.");
        }
    }
}
