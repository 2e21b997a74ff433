package com.tordabex;

import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;

import util.log.Logger;

class BillingSetupListener implements BillingHelper.IabSetupListener {

    final ParentActivity activity;

    BillingSetupListener(final ParentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(final BillingResult result) {
        Logger.info("Setup finished.");

        // On failed setup nothing is queried and ads are not refreshed.
        if (!result.isSuccess()) {
            Logger.info("Problem setting up in-app billing: " + result);
            return;
        }

        // The helper may have been cleared while setup ran, so the query is skipped.
        if (activity.billingHelper == null) {
            return;
        }

        Logger.info("Setup successful. Querying inventory.");

        try {
            // Same query and error handling as the billing retry receiver.
            activity.billingHelper.queryInventory(activity.setupListener);
        } catch (BillingHelper.BillingException e) {
            Logger.error("Error querying inventory. Another async operation in progress.");
        } catch (IllegalStateException e) {
            Logger.exception(e);
            activity.refreshAds();
        }
    }
}
