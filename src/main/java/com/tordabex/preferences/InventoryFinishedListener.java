/*
 * Handles the result of an in-app billing inventory query for InAppProductsFragment and refills
 * its adapter. If the helper was disposed or the query failed, it only reveals the list and leaves
 * the adapter untouched. On success it clears the adapter and adds one SkuItem per SKU detail,
 * paired with that SKU's purchase data when the SKU is owned. It then sorts with the fragment's
 * SkuComparator and refreshes once.
 */
package com.tordabex.preferences;

import com.tordabex.in_app_billing.Inventory;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;
import com.tordabex.in_app_billing.Purchase;
import com.tordabex.in_app_billing.SkuDetails;
import com.tordabex.in_app_billing.SkuItem;

import timber.log.Timber;

import java.util.Map;

/**
 * Listener that's called when we finish querying the items and subscriptions we own
 */
class InventoryFinishedListener implements BillingHelper.QueryInventoryListener {
    final InAppProductsFragment fragment;

    InventoryFinishedListener(InAppProductsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInventoryQueried(BillingResult result, Inventory inventory) {
        Timber.i("Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (fragment.mInAppBillingHelper == null) {
            // The list is still revealed here so the loading state does not stay on screen.
            fragment.setListShown(true);
            return;
        }

        // Is it a failure?
        if (result.isFailure()) {
            Timber.e("Failed to query inventory" + result);
            fragment.setListShown(true);
            return;
        }

        Timber.i("Query inventory was successful.");
        // With per-change notification off, clear and each add run without redrawing; the single
        // notifyDataSetChanged below does the refresh.
        fragment.adapter.setNotifyOnChange(false);
        fragment.adapter.clear();

        boolean isEmpty = true;
        for (Map.Entry<String, SkuDetails> itemEntry : inventory.getSkuDetails().entrySet()) {
            String key = itemEntry.getKey();
            SkuDetails details = itemEntry.getValue();
            Purchase purchase = inventory.getPurchase(key);

            // A SKU with no purchase gets null purchase data.
            fragment.adapter.add(SkuItem.create(details, purchase != null ? purchase.getPurchaseData() : null));
            isEmpty = false;
        }

        if (!isEmpty) {
            fragment.adapter.sort(fragment.new SkuComparator());
        }

        fragment.adapter.notifyDataSetChanged();
        fragment.setListShown(true);
    }
}
