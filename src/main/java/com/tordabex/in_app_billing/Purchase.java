/*
 * Keeps the raw purchase JSON and reads its product id once, when the object is built.
 */
package com.tordabex.in_app_billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the billing service lists as owned, with the purchase data it sent.
 */
public class Purchase {
    private final String sku;
    private final String purchaseData;

    Purchase(String purchaseData) throws JSONException {
        this.purchaseData = purchaseData;
        // A missing productId or malformed JSON makes the constructor throw JSONException, so
        // every Purchase has an sku.
        sku = new JSONObject(purchaseData).getString("productId");
    }

    String getSku() {
        return sku;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String toString() {
        return "Purchase:" + purchaseData;
    }
}
