package com.tordabex.preferences;

import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;

import timber.log.Timber;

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
        Timber.i("Setup finished.");
        // On failure nothing is queried and the fragment's list state is left untouched.
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Timber.i("Problem setting up in-app billing" + result);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (fragment.mInAppBillingHelper == null) return;

        // IAB is fully set up. Now query what products are currently "hawked"
        // by this app
        Timber.i("Setup successful. Querying inventory.");
        try {
            fragment.mInAppBillingHelper.queryInventory(fragment.mGotInventoryListener);
        } catch (BillingHelper.BillingException e) {
            Timber.w("Error querying inventory. Another async operation in progress.");
        }
    }
}
