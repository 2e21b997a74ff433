/*
 * Bundles what the edit screen loads alongside a product: languages, tax rule groups, existing
 * images, the upload size limit and a multistore flag. These are filled by JSON mapping or by a
 * subclass's parseData. Getters return the stored lists themselves rather than copies.
 */
package com.tordabex.products.edit.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

/**
 * Edit-screen payload: the product plus languages, tax groups, images and upload limit mapped from
 * JSON by the SerializedName keys.
 */
public abstract class ProductEditData {
        @SerializedName("max_file_upload_in_bytes")
        protected long mMaxFileUploadInBytes;
        @SerializedName("languages")
        protected List<ValueText> mLanguages;
        @SerializedName("tax_rules_groups")
        protected List<ValueText> mTaxRules;
        @SerializedName("product")
        protected Product mProduct;
        @SerializedName("images")
        protected List<ImageModel> mImages;
        @SerializedName("multistore_enabled")
        protected int mMultistoreEnabled;

        public ProductEditData() {
        }

    public List<ImageModel> getImages() {
        return mImages;
    }

    public List<ValueText> getLanguages() {
        return mLanguages;
    }

    public long getMaxFileUploadInBytes() {
        return mMaxFileUploadInBytes;
    }

    public int getMultistoreEnabled() {
        return mMultistoreEnabled;
    }

    /**
     * Subclasses fill the fields from the raw response object here.
     */
    public abstract void parseData(JSONObject jsonObject);

        public Product getProduct() {
            return mProduct;
        }

        public List<ValueText> getTaxRules() {
            return mTaxRules;
        }

    /**
     * Clears and refills the existing list so that references already handed out stay current.
     * Only when no list exists yet is the argument stored directly, and later calls then modify
     * that caller's list.
     */
    public void setLanguages(List<ValueText> languageTexts) {
        if(mLanguages != null) {
            mLanguages.clear();
            mLanguages.addAll(languageTexts);
        } else {
            mLanguages = languageTexts;
        }
    }

        public void setProduct(Product product) {
            mProduct = product;
        }

        public void setTaxRules(List<ValueText> taxRules) {
            if(mTaxRules != null) {
                mTaxRules.clear();
                mTaxRules.addAll(taxRules);
            } else {
                mTaxRules = taxRules;
            }
        }
    }
