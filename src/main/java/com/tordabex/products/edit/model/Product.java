/*
 * Holds an editable product: scalar fields kept as strings with defaults, per-language name and
 * description lists of ValueText, and pending image additions and deletions. Localized getters and
 * setters work on the list entry whose id equals the public languageId, so the language must be
 * set before localized text is read or edited. Most scalar setters call change() only when the new
 * value differs from the stored one, and change() forwards to the single registered
 * ChangeListener. Subclasses supply parseToJson to serialize the result.
 */
package com.tordabex.products.edit.model;

import com.google.gson.annotations.SerializedName;

import com.tordabex.products.edit.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Product {
    @SerializedName("id_product")
    protected long mId = -1;
    @SerializedName("status")
    protected String mStatus = "0";
    @SerializedName("reference")
    protected String mReference = "";
    @SerializedName("ean")
    protected String mEan13OrJan = "";
    @SerializedName("upc")
    protected String mUpc = "";
    @SerializedName("isbn")
    protected String mIsbn = "";
    @SerializedName("name")
    protected List<ValueText> mName;
    @SerializedName("description")
    protected List<ValueText> mDescription;
    @SerializedName("description_short")
    protected List<ValueText> mDescriptionShort;
    @SerializedName("price_tax_excluded")
    protected String mPriceTaxExcluded = "0.000000";
    @SerializedName("id_tax_rules_group")
    protected String mIdTaxRulesGroup = "0";
    @SerializedName("quantity")
    protected String mQuantity = "";
    @SerializedName("minimum_quantity")
    protected String minimumQuantity = "";
    /**
     * Images queued for upload. setAddedImage appends one and notifies; removeAddedImage drops one
     * without notifying.
     */
    protected List<ImageItem> mAddedImages = new ArrayList<>();
    /**
     * Comma-separated record built up by setDeletedImages; an empty string means nothing has been
     * deleted yet.
     */
    protected String mDeletedImages = "";
    /**
     * Only one listener is kept: setChangeListener replaces any earlier one, and while it is null
     * change() does nothing.
     */
    private ChangeListener mChangeListener;

    /**
     * Language id that every localized getter and setter uses to pick its ValueText entry; empty
     * by default.
     */
    public String languageId = "";

    protected void change() {
        if(mChangeListener != null) {
            mChangeListener.onChanged();
        }
    }

    public List<ImageItem> getAddedImages() {
        return mAddedImages;
    }

    public void removeAddedImage(final ImageItem addedImage) {
        this.mAddedImages.remove(addedImage);
    }

    public void setAddedImage(final ImageItem addedImage) {
        mAddedImages.add(addedImage);
        change();
    }

    public void setChangeListener(ChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    /**
     * Appends to the comma-separated record, so "12" followed by "15" gives "12,15". The first
     * call replaces the empty string, so no leading comma appears. The listener is notified on
     * every call, even when the id is already listed.
     */
    public void setDeletedImages(final String deletedImages) {
        if(mDeletedImages.isEmpty()) {
            this.mDeletedImages = deletedImages;
        } else {
            this.mDeletedImages += "," + deletedImages;
        }
        change();
    }

    /**
     * Returns the text of the entry for languageId, or "" when the list has none. indexOf matches
     * on id alone through ValueText.equals, so an id-only probe is enough.
     */
    public String getDescription() {
        if(getDescriptionList().indexOf(new ValueText(languageId)) != -1) {
            return getDescriptionList().get(getDescriptionList().indexOf(new ValueText(languageId))).getText();
        } else {
            return "";
        }
    }

    /**
     * Creates the list on first use so callers never receive null. The stored list itself is
     * returned, so edits made through it change the product directly.
     */
    public List<ValueText> getDescriptionList() {
        if(mDescription == null) {
            mDescription = new ArrayList<ValueText>();
        }
        return mDescription;
    }

    public String getDescriptionShort() {
        if(getDescriptionShortList().indexOf(new ValueText(languageId)) != -1) {
            return getDescriptionShortList().get(getDescriptionShortList().indexOf(new ValueText(languageId))).getText();
        } else {
            return "";
        }
    }

    public List<ValueText> getDescriptionShortList() {
        if(mDescriptionShort == null) {
            mDescriptionShort = new ArrayList<ValueText>();
        }
        return mDescriptionShort;
    }

    public String getEan13OrJan() {
        return mEan13OrJan;
    }

    public long getId() {
        return mId;
    }

    public String getIdTaxRulesGroup() {
        return mIdTaxRulesGroup;
    }

    public String getIsbn() {
        return mIsbn;
    }

    public String getMinimumQuantity() {
        return minimumQuantity;
    }

    public String getName() {
        if(getNameList().indexOf(new ValueText(languageId)) != -1) {
            return getNameList().get(getNameList().indexOf(new ValueText(languageId))).getText();
        } else {
            return "";
        }
    }

    public List<ValueText> getNameList() {
        if(mName == null) {
            mName = new ArrayList<ValueText>();
        }
        return mName;
    }

    public String getPriceTaxExcluded() {
        return mPriceTaxExcluded;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public String getReference() {
        return mReference;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getUpc() {
        return mUpc;
    }

    /**
     * Builds an object keyed by language id with each entry's text, so
     * [("1","Shirt"),("2","Hemd")] gives {"1":"Shirt","2":"Hemd"}. A repeated id keeps the later
     * text, and an entry whose put fails is printed and left out.
     */
    protected JSONObject parseLanguageTextToJson(List<ValueText> valueTextList) {
        JSONObject jsonObject = new JSONObject();
        int size = valueTextList.size();
        for(int i = 0; i < size; i++) {
            try {
                jsonObject.put(valueTextList.get(i).getId(), valueTextList.get(i).getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }


    public abstract JSONObject parseToJson();

    /**
     * Edits the entry for languageId in place, or appends a new entry when none exists. Only the
     * in-place edit of text that actually differs calls change().
     */
    public void setDescription(String description) {
        int index = getDescriptionList().indexOf(new ValueText(languageId));
        if(index == -1) {
            getDescriptionList().add(new ValueText(languageId, description));
        } else {
            if(!mDescription.get(index).getText().equals(description)) {
                mDescription.get(index).setText(description);
                change();
            }
        }
    }

    /**
     * An existing list is cleared and refilled, so it stays the same list object that earlier
     * callers of getDescriptionList may hold. Only when no list exists yet is the argument itself
     * stored.
     */
    public void setDescriptionList(List<ValueText> description) {
        if(mDescription != null) {
            mDescription.clear();
            mDescription.addAll(description);
        } else {
            mDescription = description;
        }
    }

    public void setDescriptionShort(String descriptionShort) {
        int index = getDescriptionShortList().indexOf(new ValueText(languageId));
        if(index == -1) {
            getDescriptionShortList().add(new ValueText(languageId, descriptionShort));
        } else {
            if(!mDescriptionShort.get(index).getText().equals(descriptionShort)) {
                change();
                mDescriptionShort.get(index).setText(descriptionShort);
            }
        }
    }

    public void setDescriptionShortList(List<ValueText> descriptionShort) {
        if(mDescriptionShort != null) {
            mDescriptionShort.clear();
            mDescriptionShort.addAll(descriptionShort);
        } else {
            mDescriptionShort = descriptionShort;
        }
    }

    /**
     * The value is compared with equals first, so retyping an identical value sends no
     * notification. This relies on the stored value being non-null, which the field defaults
     * ensure.
     */
    public void setEan13OrJan(String ean13OrJan) {
        if(!mEan13OrJan.equals(ean13OrJan)) {
            mEan13OrJan = ean13OrJan;
            change();
        }
    }

    public void setId(long id) {
        mId = id;
    }

    public void setIdTaxRulesGroup(String idTaxRulesGroup) {
        if(!mIdTaxRulesGroup.equals(idTaxRulesGroup)) {
            mIdTaxRulesGroup = idTaxRulesGroup;
            change();
        }
    }

    public void setIsbn(String isbn) {
        if(!mIsbn.equals(isbn)) {
            mIsbn = isbn;
            change();
        }
    }

    /**
     * Sends no notification. It only redirects later localized reads and writes to another
     * language's entries.
     */
    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    /**
     * Unlike the other comparing setters, this one notifies on every call, even when the value is
     * unchanged.
     */
    public void setMinimumQuantity(String minimumQuantity) {
        this.minimumQuantity = minimumQuantity;
        change();
    }

    /**
     * getNameList runs first, so mName is non-null by the time a new entry is added to it
     * directly.
     */
    public void setName(String name) {
        int index = getNameList().indexOf(new ValueText(languageId));
        if(index == -1) {
            mName.add(new ValueText(languageId, name));
        } else {
            if(!getNameList().get(index).getText().equals(name)) {
                change();
                mName.get(index).setText(name);
            }
        }
    }

    public void setNameList(List<ValueText> name) {
        if(mName != null) {
            mName.clear();
            mName.addAll(name);
        } else {
            mName = name;
        }
    }

    public void setPriceTaxExcluded(String priceTaxExcluded) {
        if(!mPriceTaxExcluded.equals(priceTaxExcluded)) {
            mPriceTaxExcluded = priceTaxExcluded;
            change();
        }
    }

    public void setQuantity(String quantity) {
        if(!mQuantity.equals(quantity)) {
            mQuantity = quantity;
            change();
        }
    }

    public void setReference(String reference) {
        if(!mReference.equals(reference)) {
            mReference = reference;
            change();
        }
    }

    public void setStatus(String status) {
        if(!mStatus.equals(status)) {
            mStatus = status;
            change();
        }
    }

    public void setUpc(String Upc) {
        if(!mUpc.equals(Upc)) {
            mUpc = Upc;
            change();
        }
    }

    /**
     * Callback fired from change() after an edit.
     */
    public interface ChangeListener {
        void onChanged();
    }
}
