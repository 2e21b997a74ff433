/*
 * Offers only static getters over fixed product id strings, two for ads and two for editing;
 * nothing here changes them.
 */
package com.tordabex.in_app_billing;

/**
 * Product ids of the app's in-app products: removing ads, and product editing, each under a first and a
 * secondary id.
 */
public class ProductEditPresenter {
    private static final String NO_ADS = "no_ads";
    private static final String NO_ADS_SECONDARY = "no_ads_2";
    private static final String EDIT_PRODUCT = "edit_product";
    private static final String EDIT_PRODUCT_SECONDARY = "edit_product_2";

    /**
     * Each getter returns its constant unchanged, so ids must match these exact strings.
     */
    public static String getNoAdsSku() {
        return NO_ADS;
    }

    public static String getNoAdsSecondarySku() {
        return NO_ADS_SECONDARY;
    }

    public static String getEditProductSku() {
        return EDIT_PRODUCT;
    }

    public static String getEditProductSecondarySku() {
        return EDIT_PRODUCT_SECONDARY;
    }
}
