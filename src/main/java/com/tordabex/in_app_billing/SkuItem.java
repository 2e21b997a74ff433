/*
 * Pairs SkuDetails with optional purchase data, treating any non-null purchase data as purchased,
 * and supplies the icon and shortened title that list rows show.
 */
package com.tordabex.in_app_billing;

import com.Magento.MobileAssistant.R;

public class SkuItem {
    private final SkuDetails details;
    private final String purchaseData;

    private SkuItem(SkuDetails details, String purchaseData) {
        this.details = details;
        this.purchaseData = purchaseData;
    }

    public static SkuItem create(SkuDetails details, String purchaseData) {
        return new SkuItem(details, purchaseData);
    }

    public boolean isPurchased() {
        return purchaseData != null;
    }

    public SkuDetails getDetails() {
        return details;
    }

    /**
     * The sku must not be null; the two no-ads ids and the two edit-product ids from
     * ProductEditPresenter get their own icons, and any other id gets the launcher icon.
     */
    static int iconForSku(String sku) {
        if(sku.equals(ProductEditPresenter.getNoAdsSku()) || sku.equals(ProductEditPresenter.getNoAdsSecondarySku())){
            return R.drawable.ic_action_no_ads;
        } else if(sku.equals(ProductEditPresenter.getEditProductSku()) || sku.equals(ProductEditPresenter.getEditProductSecondarySku())){
            return R.drawable.ic_edit_product_grey600;
        }
        return R.mipmap.ic_launcher;

    }

    /**
     * Cuts the title at the first '(' and drops one space before it: "Remove ads (My App)" has '('
     * at 11 and a space at 10, giving "Remove ads". A title with no '(' or one starting with '('
     * is returned whole.
     */
    public static String getDisplayName(SkuDetails details) {
        String title = details.getTitle();
        int paren = title.indexOf("(");
        if (paren > 0) {
            if (title.charAt(paren - 1) == ' ') {
                return title.substring(0, paren - 1);
            } else {
                return title.substring(0, paren);
            }
        } else {
            return title;
        }
    }
}
