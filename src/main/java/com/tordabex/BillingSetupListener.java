/*
 * Responds to the end of in-app billing setup. When setup succeeds and the activity still holds a
 * billing helper, it starts an inventory query and passes the activity's setupListener to receive
 * the result.
 */
package com.tordabex;

import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;

import timber.log.Timber;

class BillingSetupListener implements BillingHelper.IabSetupListener {

    final ParentActivity activity;

    BillingSetupListener(final ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(final BillingResult result) {
        Timber.i("Setup finished.");

        if (!result.isSuccess()) {
            Timber.i("Problem setting up in-app billing: " + result);
            return;
        }

        // With a null helper the callback ends here, since the query below needs it.
        if (activity.billingHelper == null) {
            return;
        }

        Timber.i("Setup successful. Querying inventory.");

        try {
            activity.billingHelper.queryInventory(activity.setupListener);
        } catch (BillingHelper.BillingException e) {
            Timber.e("Error querying inventory. Another async operation in progress.");
        } catch (IllegalStateException e) {
            Timber.e(e);
            activity.refreshAds();
        }
    }
}
