/*
 * Holds two maps that package code fills through the add methods: product details keyed by product
 * id, and purchases keyed by sku.
 */
package com.tordabex.in_app_billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What a billing query found: the details of the app's products and the purchases the user owns.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Map<String, SkuDetails> getSkuDetails() {
        // The live map is returned, so callers see later additions and can change it.
        return skuDetails;
    }

    /** The purchase of this product, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getProductId(), details);
    }

    void addPurchase(Purchase purchase) {
        // A later purchase with the same sku replaces the earlier entry.
        purchases.put(purchase.getSku(), purchase);
    }
}
