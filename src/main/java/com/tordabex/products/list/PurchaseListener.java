/*
 * Billing callback run when a purchase ends. A failure shows the result message as a toast and
 * stops there. A success sends an analytics event in the "In-App Products" category, with the
 * product name plus " purchased" as the action, and then calls onPurchaseCompleted.
 */
package com.tordabex.products.list;

import com.tordabex.MainApp;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;
import com.tordabex.in_app_billing.Purchase;
import timber.log.Timber;
import com.google.android.gms.analytics.HitBuilders;

class PurchaseListener implements BillingHelper.PurchaseFinishedListener {

    final ProductListFragment presenter;

    PurchaseListener(ProductListFragment presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Timber.d("Purchase finished: " + result + ", purchase: " + purchase);

        if (result.isFailure()) {
            presenter.showToastMessage(result.getMessage());
            return;
        }

        Timber.i("Purchase successful.");

        // Any tracking exception is logged and swallowed, so a reporting failure cannot block
        // onPurchaseCompleted.
        try {
            MainApp.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("In-App Products")
                    .setAction(presenter.productName.getName() + " purchased")
                    .build());
        } catch (Exception ex) {
            Timber.e(ex);
        }

        presenter.onPurchaseCompleted();
    }
}
