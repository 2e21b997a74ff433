/*
 * Holds the fields of one SKU details JSON string, read once in the constructor; absent keys
 * become empty strings, or 0 for the micros amount, and the raw string is kept for toString.
 */
package com.tordabex.in_app_billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String itemType;
    private String description;
    private final String title;
    private final String productId;
    private final String json;
    private final String price;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Read through getExtra, which turns null into an empty string so callers never receive null.
     */
    private String extra;

    /**
     * Throws JSONException only when the string is not a JSON object; missing fields do not throw
     * because every read uses an opt method.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getItemType() { return itemType; }

    public String getExtra(){
        if(extra == null){
            return "";
        } else {
            return extra;
        }
    }

    public String getPrice() { return price; }
    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }
    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
