/*
 * Holds the Presta-specific product data on top of Product: per-language SEO and stock texts, cost
 * price, manufacturer, availability, specific prices and their priority order. Per-language
 * getters and setters find the entry for the inherited languageId, and many setters call the
 * inherited change() only when a value really differs. parseToJson builds one JSONObject of the
 * product, turning lists into JSON arrays by serialising them with Gson under the type tokens and
 * re-parsing the text with org.json. Only seven scalar fields travel through the Parcel, written
 * and read in one fixed order.
 */
package com.tordabex.products.edit.presta.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import com.tordabex.products.edit.model.Product;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ProductPresta extends Product implements Parcelable {


    /**
     * Android looks up this public static field to rebuild ProductPresta objects from a Parcel;
     * the creator calls the protected Parcel constructor.
     */
    public static final Creator<ProductPresta> CREATOR = new ProductPrestaCreator();
    /**
     * Each per-language list holds LangValue entries, one per language; the getters without Full
     * pick the entry for languageId, and the SerializedName values are the keys Gson uses.
     */
    @SerializedName("meta_title")
    protected List<LangValue> mMetaTitle = new ArrayList<>();
    @SerializedName("friendly_url")
    protected List<LangValue> mFriendlyUrl = new ArrayList<>();
    @SerializedName("meta_description")
    protected List<LangValue> mMetaDescription = new ArrayList<>();
    @SerializedName("in_stock")
    protected List<LangValue> mInStock = new ArrayList<>();
    @SerializedName("out_of_stock")
    protected List<LangValue> mOutOfStock = new ArrayList<>();
    /**
     * Kept and sent as a string flag rather than a boolean, starting at "0".
     */
    @SerializedName("available_for_order")
    protected String mAvailableForOrder = "0";
    /**
     * Cost price stays as text, six decimals by default, and is sent unchanged under cost_price.
     */
    @SerializedName("cost_price")
    protected String mCostPriceTaxExcluded = "0.000000";
    @SerializedName("id_manufacturer")
    protected String idManufacturer = "0";
    /**
     * The only int among the scalar fields, so parseToJson sends it as a JSON number while the
     * other flags go out as strings.
     */
    @SerializedName("apply_to_all")
    protected int applyToAll = 0;
    /**
     * Read only through isHasCombination; parseToJson does not send it.
     */
    @SerializedName("has_combination")
    protected String hasCombination = "0";
    /**
     * Has no SerializedName, so if Gson serialised a whole ProductPresta it would use the field
     * name as the key; parseToJson writes it under specific_price itself.
     */
    List<SpecificPrice> mSpecificPrices = new ArrayList<>();
    @SerializedName("availability_date")
    protected long mAvailabilityDate;
    @SerializedName("priority_management")
    List<String> mPriorityManagement;

    /**
     * Reads in exactly the order writeToParcel writes: long, three strings, string list, int,
     * string; changing one side alone shifts every later read. The per-language lists and specific
     * prices are not in the Parcel, so they keep their empty initial lists.
     */
    protected ProductPresta(Parcel in) {
        mAvailabilityDate = in.readLong();
        mAvailableForOrder = in.readString();
        mCostPriceTaxExcluded = in.readString();
        idManufacturer = in.readString();
        mPriorityManagement = in.createStringArrayList();
        applyToAll = in.readInt();
        hasCombination = in.readString();
    }

    public ProductPresta() {
    }

    public long getAvailabilityDate() {
        return mAvailabilityDate;
    }


    public String getAvailableForOrder() {
        return mAvailableForOrder;
    }


    public String getCostPriceTaxExcluded() {
        return mCostPriceTaxExcluded;
    }

    public String getFriendlyUrl() {
        // List.indexOf finds the first entry equal to a LangValue built from languageId alone;
        // with no such entry the result is "" rather than null.
        if (getFriendlyUrlFull().indexOf(new LangValue(languageId)) == -1) {
            return "";
        }
        return getFriendlyUrlFull().get(getFriendlyUrlFull().indexOf(new LangValue(languageId))).getValue();
    }

    public List<LangValue> getFriendlyUrlFull() {
        return mFriendlyUrl;
    }

    public String getIdManufacturer() {
        return idManufacturer;
    }

    public String getInStock() {

        // Same lookup as getFriendlyUrl; a matching entry can still hold a null value, which the
        // stock setters allow for.
        if (getInStockFull().indexOf(new LangValue(languageId)) == -1) {
            return "";
        }
        return getInStockFull().get(getInStockFull().indexOf(new LangValue(languageId))).getValue();
    }

    public List<LangValue> getInStockFull() {
        return mInStock;
    }

    public String getMetaDescription() {
        if (getMetaDescriptionFull().indexOf(new LangValue(languageId)) == -1) {
            return "";
        }
        return getMetaDescriptionFull().get(getMetaDescriptionFull().indexOf(new LangValue(languageId))).getValue();
    }

    public List<LangValue> getMetaDescriptionFull() {
        return mMetaDescription;
    }

    public String getMetaTitle() {
        if (getMetaTitleFull().indexOf(new LangValue(languageId)) == -1) {
            return "";
        }
        return getMetaTitleFull().get(getMetaTitleFull().indexOf(new LangValue(languageId))).getValue();
    }

    public List<LangValue> getMetaTitleFull() {
        return mMetaTitle;
    }

    public String getOutOfStock() {

        if (getOutOfStockFull().indexOf(new LangValue(languageId)) == -1) {
            return "";
        }
        return getOutOfStockFull().get(getOutOfStockFull().indexOf(new LangValue(languageId))).getValue();
    }

    public List<LangValue> getOutOfStockFull() {
        return mOutOfStock;
    }


    public List<String> getPriorityManagement() {

        // Lazily fill in the default priority order
        if (mPriorityManagement == null) {
            // The list is stored in the field, so later index edits through
            // setPriorityManagement(int, String) change this same list.
            mPriorityManagement = new ArrayList<>();
            mPriorityManagement.add("id_customer");
            mPriorityManagement.add("id_shop");
            mPriorityManagement.add("id_shop");
            mPriorityManagement.add("id_shop");
            mPriorityManagement.add("id_shop");
        }
        return mPriorityManagement;
    }


    public List<SpecificPrice> getSpecificPrices() {
        // Recreates an empty list if setSpecificPrices stored null, so callers and
        // setSpecificPrice never get null.
        if (mSpecificPrices == null) {
            mSpecificPrices = new ArrayList<>();
        }
        return mSpecificPrices;
    }


    public boolean isHasCombination() {
        // Exact match only: "1" is true, while "0", "true" or "" are false.
        return hasCombination.equals("1");
    }


    @Override
    public JSONObject parseToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Ids of zero or below leave product_id out, so such a product is sent without the
            // key.
            if (mId > 0)
                jsonObject.put("product_id", mId);
            jsonObject.put("name", parseLanguageTextToJson(getNameList()));
            jsonObject.put("description", parseLanguageTextToJson(getDescriptionList()));
            jsonObject.put("description_short", parseLanguageTextToJson(getDescriptionShortList()));
            jsonObject.put("status", mStatus);
            jsonObject.put("reference", mReference);
            jsonObject.put("ean", mEan13OrJan);
            jsonObject.put("upc", mUpc);
            jsonObject.put("isbn", mIsbn);
            jsonObject.put("price_tax_excluded", mPriceTaxExcluded);
            jsonObject.put("id_tax_rules_group", mIdTaxRulesGroup);
            jsonObject.put("quantity", mQuantity);
            jsonObject.put("deleted_images", mDeletedImages);
            jsonObject.put("cost_price", mCostPriceTaxExcluded);
            jsonObject.put("id_manufacturer", idManufacturer);
            jsonObject.put("apply_to_all", applyToAll);


            // The token carries the SpecificPrice element type Gson needs for the generic list;
            // the JSON text is then re-parsed by JSONArray so the prices nest as an array instead
            // of a quoted string.
            Type type = new SpecificPriceListToken(this).getType();


            Gson mapper = new Gson();
            String val = mapper.toJson(mSpecificPrices, type);

            JSONArray jsonArray = new JSONArray(val);

            jsonObject.put("specific_price", jsonArray);


            JSONObject seoObject;
            seoObject = new JSONObject();

            // One LangValue list type serves all five per-language lists; title, description and
            // friendly URL are grouped under seo.
            type = new LangValueListToken(this).getType();

            val = mapper.toJson(mMetaTitle, type);
            jsonArray = new JSONArray(val);
            seoObject.put("meta_title", jsonArray);

            val = mapper.toJson(mMetaDescription, type);
            jsonArray = new JSONArray(val);
            seoObject.put("meta_description", jsonArray);


            val = mapper.toJson(mFriendlyUrl, type);
            jsonArray = new JSONArray(val);
            seoObject.put("friendly_url", jsonArray);
            jsonObject.put("seo", seoObject);


            JSONObject availabilityPreferences;

            // In-stock and out-of-stock texts are grouped apart from SEO under
            // availability_preferences.
            availabilityPreferences = new JSONObject();

            val = mapper.toJson(mInStock, type);
            jsonArray = new JSONArray(val);
            availabilityPreferences.put("in_stock", jsonArray);

            val = mapper.toJson(mOutOfStock, type);
            jsonArray = new JSONArray(val);
            availabilityPreferences.put("out_of_stock", jsonArray);

            jsonObject.put("availability_preferences", availabilityPreferences);


            type = new StringListToken(this).getType();

            // Reads through getPriorityManagement, so an unset order is sent as the default order.
            jsonObject.put("priority_management", new JSONArray(mapper.toJson(getPriorityManagement(), type)));
            jsonObject.put("minimum_quantity", minimumQuantity);
            jsonObject.put("availability_date", mAvailabilityDate);
            jsonObject.put("available_for_order", mAvailableForOrder);

        } catch (JSONException e) {
            // A JSONException is only printed, so the caller still gets the object with every key
            // put before the failure and never sees the exception.
            e.printStackTrace();
        }


        return jsonObject;
    }


    public void removeSpecificPrice(SpecificPrice specificPrice) {
        // The price must be in the list: removal is by the index of the first element equal by
        // SpecificPrice.equals, and an absent price gives -1, for which remove throws
        // IndexOutOfBoundsException.
        mSpecificPrices.remove(mSpecificPrices.indexOf(specificPrice));
        change();
    }


    public void setApplyToAll(int applyToAll) {
        // Calls change() even when the value is the same, as setCostPriceTaxExcluded does too.
        this.applyToAll = applyToAll;
        change();
    }

    public void setAvailabilityDate(long availabilityDate) {
        if (this.mAvailabilityDate != availabilityDate) {
            this.mAvailabilityDate = availabilityDate;
            change();
        }
    }


    public void setAvailableForOrder(String availableForOrder) {
        // The current value must be non-null since equals is called on it; a null argument makes
        // equals false, so null is stored and counted as a change.
        if (!this.mAvailableForOrder.equals(availableForOrder)) {
            this.mAvailableForOrder = availableForOrder;
            change();
        }
    }

    public void setCostPriceTaxExcluded(String costPriceTaxExcluded) {
        this.mCostPriceTaxExcluded = costPriceTaxExcluded;
        change();
    }

    public void setFriendlyUrl(String friendlyUrl) {
        // A missing entry for languageId is appended without change(); only an existing entry
        // whose value differs calls change() before updating. The stored value must be non-null,
        // since equals is called on it.
        int index = mFriendlyUrl.indexOf(new LangValue(languageId));
        if (index == -1) {
            mFriendlyUrl.add(new LangValue(languageId, friendlyUrl));
        } else {
            if (!mFriendlyUrl.get(index).getValue().equals(friendlyUrl)) {
                change();
                mFriendlyUrl.get(index).setValue(friendlyUrl);
            }
        }
    }

    public void setHasCombination(String hasCombination) {
        // Never calls change().
        this.hasCombination = hasCombination;

    }

    public void setIdManufacturer(String idManufacturer) {
        if (!this.idManufacturer.equals(idManufacturer)) {
            this.idManufacturer = idManufacturer;
            change();
        }
    }

    public void setInStock(String inStock) {
        int index = mInStock.indexOf(new LangValue(languageId));
        if (index == -1) {
            mInStock.add(new LangValue(languageId, inStock));
        } else {
            // A stored null counts as different and is replaced with change(); for example null
            // then "Ships today" gives one change, and the same text again gives none.
            if (mInStock.get(index).getValue() == null || !mInStock.get(index).getValue().equals(inStock)) {
                change();
                mInStock.get(index).setValue(inStock);
            }
        }
    }

    public void setMetaDescription(String metaDescription) {
        int index = mMetaDescription.indexOf(new LangValue(languageId));
        if (index == -1) {
            mMetaDescription.add(new LangValue(languageId, metaDescription));
        } else {
            if (!mMetaDescription.get(index).getValue().equals(metaDescription)) {
                change();
                mMetaDescription.get(index).setValue(metaDescription);
            }
        }
    }

    public void setMetaTitle(String metaTitle) {
        int index = mMetaTitle.indexOf(new LangValue(languageId));
        if (index == -1) {
            mMetaTitle.add(new LangValue(languageId, metaTitle));
        } else {
            if (!mMetaTitle.get(index).getValue().equals(metaTitle)) {
                change();
                mMetaTitle.get(index).setValue(metaTitle);
            }
        }

    }

    public void setOutOfStock(String outOfStock) {

        int index = mOutOfStock.indexOf(new LangValue(languageId));
        if (index == -1) {
            mOutOfStock.add(new LangValue(languageId, outOfStock));
        } else {
            if (mOutOfStock.get(index).getValue() == null || !mOutOfStock.get(index).getValue().equals(outOfStock)) {
                change();
                mOutOfStock.get(index).setValue(outOfStock);
            }
        }
    }


    @SuppressWarnings("unused")
    public void setPriorityManagement(List<String> priorityManagement) {
        // Replaces the list without change(); passing null makes the next getPriorityManagement
        // call rebuild the default order.
        this.mPriorityManagement = priorityManagement;
    }


    @SuppressWarnings("unused")
    public void setSpecificPrice(SpecificPrice specificPrice) {
        // Goes through getSpecificPrices so a null list is replaced first, then always marks the
        // product changed.
        getSpecificPrices().add(specificPrice);
        change();
    }


    @SuppressWarnings("unused")
    public void setSpecificPrices(List<SpecificPrice> specificPrices) {
        // No change() here; null is allowed because getSpecificPrices recreates the list on the
        // next read.
        mSpecificPrices = specificPrices;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAvailabilityDate);
        dest.writeString(mAvailableForOrder);
        dest.writeString(mCostPriceTaxExcluded);
        dest.writeString(idManufacturer);
        // writeStringList accepts null, and createStringArrayList in the constructor gives null
        // back, so an unset order survives the round trip.
        dest.writeStringList(mPriorityManagement);
        dest.writeInt(applyToAll);
        dest.writeString(hasCombination);
    }

    public void setPriorityManagement(int index, String priorityManagement) {

        // Goes through getPriorityManagement so the default five-entry list exists first; index
        // must lie in 0 to size-1 or get throws IndexOutOfBoundsException. With the default list,
        // index 0 holds "id_customer", so setting "id_customer" there changes nothing and skips
        // change().
        if (!getPriorityManagement().get(index).equals(priorityManagement)) {
            getPriorityManagement().set(index, priorityManagement);
            change();
        }

    }
}
