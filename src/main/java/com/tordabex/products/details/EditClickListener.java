/*
 * Reads the inventory cached in MainApp and looks for a purchase under either product-edit id.
 * Without one, it stores the product-edit details on the fragment and hands off to
 * fragment.setupBilling.
 */
package com.tordabex.products.details;

import android.view.View;

import com.tordabex.MainApp;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.Inventory;

/**
 * The edit button: opens the editor when the product-edit item is owned, otherwise starts its
 * purchase (the editor opens after a successful purchase).
 */
class EditClickListener implements View.OnClickListener {
    final ProductDetailsFragment fragment;

    EditClickListener(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // This stays null until some billing query has cached an inventory, so until then every
        // tap goes to billing.
        Inventory inventory = MainApp.getInstance().getBillingManager();
        if (inventory != null && (inventory.getPurchase(BillingHelper.getFirstProductEditSku()) != null
                || inventory.getPurchase(BillingHelper.getSecondProductEditSku()) != null)) {
            fragment.openEditor();
            return;
        }
        // With no inventory, billingInventory keeps its earlier value before setupBilling runs.
        if (inventory != null)
            fragment.billingInventory = inventory.getSkuDetails().get(BillingHelper.getFirstProductEditSku());
        fragment.setupBilling();
    }
}
