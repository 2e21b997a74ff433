/*
 * Contract the edit presenter uses to drive the combination screen: setters take display text,
 * getters return the raw field text, and the visibility toggles switch between content, spinner,
 * empty and no-images states.
 */
package com.tordabex.products.edit.combinationui;

import android.app.Activity;

import com.tordabex.base.detail.DetailView;

public interface CombinationEditView extends DetailView {

    void setTitle(String title);

    void setDefaultChecked(boolean isChecked);

    void setMinimumQuantity(String quantity);

    void setReference(String reference);

    void setApplyEnabled(boolean isEnabled);

    void setQuantityError(boolean isEnabled);

    void setAvailabilityDate(String date);

    void setImpactOnPrice(String price);

    void setImpactOnPricePerUnit(String price);

    void setImpactOnWeight(String weight);

    void setEan13(String ean13);

    void setIsbn(String isbn);

    void setUpc(String upc);

    void setCostPrice(String costPrice);

    void setContentVisible(boolean isVisible);

    void setLoadingVisible(boolean isVisible);

    void setEmptyVisible(boolean isVisible);

    void setNoImagesVisible(boolean isVisible);

    String getReference();

    String getEan13();

    String getIsbn();

    String getUpc();

    String getCostPrice();

    String getImpactOnWeight();

    String getImpactOnPricePerUnit();

    String getImpactOnPrice();

    String getAvailabilityDate();

    String getMinimumQuantity();

    void goBack();

    /**
     * Forwards the already updated combination to its owner; the presenter calls it only after its
     * checks pass.
     */
    void save();

    String getCombinationQuantity();

    void setCombinationQuantity(String quantity);

    /**
     * Gives the presenter a context for reading string resources.
     */
    Activity getActivity();

    /**
     * Called once the fields are filled, so input watchers only react to later edits.
     */
    void addTextWatchers();

    void notifyItemChanged(int itemId);
}
