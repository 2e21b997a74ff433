/*
 * Moves data between a Combination and the edit screen's fields. populateFields copies the model
 * into the view and attaches the input watchers, and save reads the fields back, applies defaults
 * and checks, writes into the same Combination and has the view forward it to the product
 * presenter. Image taps edit the combination's assigned image list directly, and the default
 * checkbox rewrites the default flag on every combination the product presenter holds.
 * setCombination and setImages must be called before populateFields, and setProductPresenter
 * before applyDefaultCombination.
 */
package com.tordabex.products.edit.combinationui;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.base.detail.DetailPresenter;
import com.tordabex.base.detail.DetailView;
import com.tordabex.products.edit.combinations.CombinationPresenter;
import com.tordabex.products.edit.combination.model.Combination;
import com.tordabex.products.edit.combination.model.CombinationImage;
import com.tordabex.products.edit.model.ImageModel;
import com.tordabex.util.DateUtils;
import com.tordabex.util.ResponseParser;

import java.util.List;

public class CombinationEditPresenter extends DetailPresenter {

    private CombinationEditView combinationView;

    /**
     * The model being edited; save writes into this same instance before the view forwards it.
     */
    private Combination combination;
    private List<ImageModel> images;

    private CombinationPresenter productPresenter;

    public CombinationEditPresenter(DetailView view) {
        super(view);

        combinationView = (CombinationEditView) view;
    }

    public void setCombination(Combination combination) {
        this.combination = combination;
    }

    /**
     * Puts a single space in each listed text field and unchecks the default box, ahead of
     * populateFields refilling them.
     */
    @Override
    public void resetView() {
        combinationView.setTitle(" ");
        combinationView.setAvailabilityDate(" ");
        combinationView.setDefaultChecked(false);
        combinationView.setMinimumQuantity(" ");
        combinationView.setReference(" ");
        combinationView.setImpactOnPrice(" ");
        combinationView.setImpactOnPricePerUnit(" ");
        combinationView.setCombinationQuantity(" ");
        combinationView.setEan13(" ");
        combinationView.setIsbn(" ");
        combinationView.setUpc(" ");
        combinationView.setCostPrice(" ");
    }

    @Override
    public void loadData() {
        resetView();
        populateFields();
    }

    public void save() {
        //fetch the values
        int quantity = 0;
        if (combinationView.getCombinationQuantity() != null && !combinationView.getCombinationQuantity().isEmpty()) {
            quantity = Integer.parseInt(combinationView.getCombinationQuantity());
        }
        long availableDate = 0;
        // Availability date text is converted to epoch seconds; empty text stores 0.
        if (combinationView.getAvailabilityDate() != null && !combinationView.getAvailabilityDate().equals("")) {
            availableDate = DateUtils.parseToEpochSeconds(combinationView.getAvailabilityDate());
        }

        int minimumQuantity = 0;
        if (combinationView.getMinimumQuantity() != null && !combinationView.getMinimumQuantity().isEmpty()) {
            minimumQuantity = Integer.parseInt(combinationView.getMinimumQuantity());
        }
        String reference = "";
        if (combinationView.getReference() != null && !combinationView.getReference().isEmpty()) {
            reference = combinationView.getReference();
        }
        String impactOnPrice = "0";
        if (combinationView.getImpactOnPrice() != null && !combinationView.getImpactOnPrice().isEmpty()) {
            impactOnPrice = combinationView.getImpactOnPrice();
        }

        String impactOnPricePerUnit = "0";
        if (combinationView.getImpactOnPricePerUnit() != null && !combinationView.getImpactOnPricePerUnit().isEmpty()) {
            impactOnPricePerUnit = combinationView.getImpactOnPricePerUnit();
        }

        String isbn = "";
        // ISBN is read only for app version 1.7 or later and is otherwise stored as empty; unlike
        // the other text fields, its value is taken even when empty.
        if (ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.7") >= 0) {
            if (combinationView.getIsbn() != null) {
                isbn = combinationView.getIsbn();
            }
        }

        String ean13 = "";
        if (combinationView.getEan13() != null && !combinationView.getEan13().isEmpty()) {
            ean13 = combinationView.getEan13();
        }

        String upc = "";
        if (combinationView.getUpc() != null && !combinationView.getUpc().isEmpty()) {
            upc = combinationView.getUpc();
        }

        String costPrice = "0";
        if (combinationView.getCostPrice() != null && !combinationView.getCostPrice().isEmpty()) {
            costPrice = combinationView.getCostPrice();
        }

        String impactOnWeight = "0";
        if (combinationView.getImpactOnWeight() != null && !combinationView.getImpactOnWeight().isEmpty()) {
            impactOnWeight = combinationView.getImpactOnWeight();
        }

        // Minimum quantity may equal the quantity but not exceed it: quantity 5 with minimum 10
        // shows the error, and nothing is written.
        if (minimumQuantity > quantity) {
            combinationView.setQuantityError(true);
            return;
        }

        // Any of the four decimal values starting with a point, or a cost price of exactly 0.,
        // stops the save with a snackbar before the combination is touched.
        if (costPrice.startsWith(".") || costPrice.equals("0.")
                || impactOnPrice.startsWith(".") || impactOnPrice.equals(".")
                || impactOnPricePerUnit.startsWith(".") || impactOnPrice.equals(".")
                || impactOnWeight.startsWith(".") || impactOnWeight.equals(".")) {
            combinationView.showSnackbar(combinationView.getActivity().getString(R.string.msg_error_decimal_input));
            return;
        }

        //set them to combination, a mutable object
        combination.setQuantity(quantity);
        combination.setMinimalQuantity(String.valueOf(minimumQuantity));
        combination.setAvailableDate(availableDate);
        combination.setReference(reference);
        combination.setWholesalePrice(costPrice);
        combination.setImpactOnPrice(impactOnPrice);
        combination.setUnitPriceImpact(impactOnPricePerUnit);
        combination.setIsbn(isbn);
        combination.setEan13(ean13);
        combination.setUpc(upc);
        combination.setWeight(impactOnWeight);
        // Sets the selected flag, as applyDefaultCombination also does, before the view passes the
        // combination to the product presenter.
        combination.setSelected(true);
        combinationView.save();
        // Apply stays disabled until a watcher, an image toggle or the default toggle enables it
        // again.
        combinationView.setApplyEnabled(false);

        // In two-pane mode the screen stays open after saving.
        if (!MainApp.getInstance().isTwoPane()) {
            combinationView.goBack();
        }
    }

    /**
     * A null combination shows only the empty view; images must be non-null because its size is
     * read at the end.
     */
    public void populateFields() {
        combinationView.setEmptyVisible(false);
        combinationView.setContentVisible(false);
        combinationView.setLoadingVisible(true);

        if(combination == null){
            combinationView.setLoadingVisible(false);
            combinationView.setEmptyVisible(true);
            return;
        }

        // The availability date is held as the epoch seconds that save writes and is formatted for
        // display, while quantities become text through String.valueOf.
        combinationView.setTitle(combination.getCombinationName());
        combinationView.setAvailabilityDate(DateUtils.formatTimestamp(combination.getAvailableDate()));
        combinationView.setDefaultChecked(combination.isDefault());
        combinationView.setMinimumQuantity(String.valueOf(combination.getMinimalQuantity()));
        combinationView.setReference(combination.getReference());
        combinationView.setCostPrice(combination.getWholesalePrice());
        combinationView.setImpactOnPrice(combination.getImpactOnPrice());
        combinationView.setImpactOnPricePerUnit(combination.getUnitPriceImpact());
        combinationView.setCombinationQuantity(String.valueOf(combination.getQuantity()));
        combinationView.setEan13(combination.getEan13());
        //Check for ISBN
        if (ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.7") >= 0) {
            if (combinationView.getIsbn() != null) {
                combinationView.setIsbn(combination.getIsbn());
            }
        }
        combinationView.setUpc(combination.getUpc());
        combinationView.setImpactOnWeight(combination.getWeight());
        combinationView.setContentVisible(true);
        combinationView.setLoadingVisible(false);
        // Watchers are attached only after every setText above, so filling the fields does not
        // enable Apply.
        combinationView.addTextWatchers();
        if (images.size() == 0) {
            combinationView.setNoImagesVisible(true);
        } else {
            combinationView.setNoImagesVisible(false);
        }
    }

    /**
     * Makes the edited combination the only default, or clears the default from all if it already
     * was one: with A default and B edited, B becomes 1 and A 0, while editing A instead leaves
     * both at 0.
     */
    public void applyDefaultCombination() {
        for (Combination combination1 : productPresenter.getCombinations()) {
            if (combination1.getCombinationId() == combination.getCombinationId()
                  && !combination1.isDefault()) {
                combination1.setDefault(1);
            } else {
                combination1.setDefault(0);
            }
        }

        productPresenter.getView().getAdapter().notifyDataSetChanged();
        combination.setSelected(true);
        combinationView.setApplyEnabled(true);
    }

    public void enableApply() {
        combinationView.setApplyEnabled(true);
    }

    public void setImages(List<ImageModel> images) {
        this.images = images;
    }

    public void setProductPresenter(CombinationPresenter presenter) {
        productPresenter = presenter;
    }

    /**
     * Adds or removes the image's id in the combination's assigned list, then redraws that
     * thumbnail and enables Apply.
     */
    public void toggleImage(int position) {
        ImageModel imageModel = images.get(position);
        if (isImageSelected(imageModel)) {
            for(CombinationImage image: combination.getImagesAssigned()) {
                if (image.getId().equals(imageModel.getImageId())) {
                    // Breaking right after remove ends the for-each before its iterator advances
                    // over the changed list, which would throw ConcurrentModificationException.
                    combination.getImagesAssigned().remove(image);
                    break;
                }
            }
        } else {
            combination.getImagesAssigned().add(new CombinationImage(imageModel.getImageId()));
        }

        combinationView.notifyItemChanged(position);
        combinationView.setApplyEnabled(true);
    }

    /**
     * Linear scan matching by image id; the adapter calls this for each thumbnail it binds.
     */
    public boolean isImageSelected(ImageModel imageModel) {
        for(CombinationImage image: combination.getImagesAssigned()) {
            if (image.getId().equals(imageModel.getImageId())) {
                return true;
            }
        }
        return false;
    }
}
