/*
 * Turns the product-edit JSON response into a ProductPresta and the option lists an editor offers.
 * parseData fills the product from the product object, then reads images, languages, tax rule
 * groups, countries, currencies, customer groups and manufacturers. It puts a placeholder entry
 * with id 0 at the front of the tax rule, country, currency, customer group and manufacturer
 * lists. getCustomerGroups then selects the group list for the product's language id, so parseData
 * must run first. Only the image list is written to a Parcel.
 */
package com.tordabex.products.edit.presta.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.products.edit.model.ImageModel;
import com.tordabex.products.edit.model.ProductEditData;
import com.tordabex.products.edit.model.ValueText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditObjectPresta extends ProductEditData implements Parcelable {
    @SerializedName("manufacturers")
    protected List<Manufacturer> mManufacturers;

    @SerializedName("countries")
    protected List<Country> mCountries;

    @SerializedName("currencies")
    protected List<Currency> mCurrencies;

    /**
     * One entry per language, each with its own group list; getCustomerGroups picks one by the
     * product's language id.
     */
    @SerializedName("customer_groups")
    protected List<CustomerGroups> mCustomerGroups;

    @Override
    public void parseData(JSONObject data) {
        Gson mapper = new Gson();

        JSONObject productObj = data.optJSONObject("product");
        // The product block is read only when it exists and its name is not a JSON array;
        // otherwise the product keeps its earlier values and mImages is not reset here.
        if (productObj != null && productObj.optJSONArray("name") == null) {
            mProduct.setId(productObj.optInt("id_product"));

            JSONObject nameObj = productObj.optJSONObject("name");
            // name must be a JSON object keyed by language id, since optJSONObject returns null
            // otherwise; {"1":"Shirt"} becomes ValueText("1","Shirt").
            Iterator<String> nameIterator = nameObj.keys();
            List<ValueText> nameList = new ArrayList<>();
            while (nameIterator.hasNext()) {
                String key = nameIterator.next();
                String value = nameObj.optString(key);
                nameList.add(new ValueText(key, value));
            }
            mProduct.setNameList(nameList);

            JSONObject descriptionObj = productObj.optJSONObject("description");
            Iterator<String> descriptionIterator = descriptionObj.keys();
            List<ValueText> descriptionList = new ArrayList<>();
            while (descriptionIterator.hasNext()) {
                String key = descriptionIterator.next();
                String value = descriptionObj.optString(key);
                descriptionList.add(new ValueText(key, value));
            }
            mProduct.setDescriptionList(descriptionList);

            JSONObject descriptionShortObj = productObj.optJSONObject("description_short");
            Iterator<String> descriptionShortIterator = descriptionShortObj.keys();
            List<ValueText> descriptionShortList = new ArrayList<>();
            while (descriptionShortIterator.hasNext()) {
                String key = descriptionShortIterator.next();
                String value = descriptionShortObj.optString(key);
                descriptionShortList.add(new ValueText(key, value));
            }
            mProduct.setDescriptionShortList(descriptionShortList);

            mProduct.setStatus(productObj.optString("status"));
            mProduct.setReference(productObj.optString("reference"));
            mProduct.setEan13OrJan(productObj.optString("ean"));
            mProduct.setUpc(productObj.optString("upc"));
            mProduct.setPriceTaxExcluded(productObj.optString("price_tax_excluded"));
            mProduct.setIdTaxRulesGroup(productObj.optString("id_tax_rules_group"));
            mProduct.setQuantity(productObj.optString("quantity"));
            mProduct.setIsbn(productObj.optString("isbn"));

            getProduct().setCostPriceTaxExcluded(productObj.optString("cost_price"));
            getProduct().setIdManufacturer(productObj.optString("id_manufacturer"));

            // Reset here so a second parse does not keep old images; the images step below appends
            // to this list.
            mImages = new ArrayList<>();
            if (productObj.has("priority_management")) {
                JSONArray priorityManagementArr = productObj.optJSONArray("priority_management");
                List<String> list = new ArrayList<>();
                // Priorities are kept as strings in their array order.
                for (int i = 0; i < priorityManagementArr.length(); i++) {
                    list.add(priorityManagementArr.optString(i));
                }
                getProduct().setPriorityManagement(list);
            }
            // Each entry is mapped by Gson to SpecificPrice; if specific_price is not an array,
            // getJSONArray throws, the trace is printed and the product's specific prices stay
            // unchanged.
            if (productObj.has("specific_price")) {
                try {
                    JSONArray specificPriceArray = productObj.getJSONArray("specific_price");
                    List<SpecificPrice> tmpList = new ArrayList<>();
                    for (int i = 0, size = specificPriceArray.length(); i < size; i++) {
                        tmpList.add(mapper.fromJson(specificPriceArray.optJSONObject(i).toString(),
                            SpecificPrice.class));
                    }
                    getProduct().setSpecificPrices(tmpList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // All three arrays must be present inside seo; each list is cleared and refilled with
            // {id_lang, value} objects mapped to LangValue.
            if (productObj.has("seo")) {
                JSONObject fullStrObj = productObj.optJSONObject("seo");

                JSONArray metaTitleArr = fullStrObj.optJSONArray("meta_title");
                JSONArray metaDescriptionArr = fullStrObj.optJSONArray("meta_description");
                JSONArray friendlyUrlArr = fullStrObj.optJSONArray("friendly_url");

                getProduct().getMetaTitleFull().clear();
                for (int i = 0; i < metaTitleArr.length(); i++) {
                    getProduct().getMetaTitleFull().add(mapper.fromJson(
                        String.valueOf(metaTitleArr.optJSONObject(i)), LangValue.class));
                }
                getProduct().getMetaDescriptionFull().clear();
                for (int i = 0; i < metaDescriptionArr.length(); i++) {
                    getProduct().getMetaDescriptionFull().add(mapper.fromJson(
                        String.valueOf(metaDescriptionArr.optJSONObject(i)), LangValue.class));
                }
                getProduct().getFriendlyUrlFull().clear();
                for (int i = 0; i < friendlyUrlArr.length(); i++) {
                    getProduct().getFriendlyUrlFull().add(mapper.fromJson(
                        String.valueOf(friendlyUrlArr.optJSONObject(i)), LangValue.class));
                }
            }
            // In-stock and out-of-stock texts are refilled per language like the SEO lists;
            // availability_date becomes 0 when absent, because optLong defaults to 0.
            if (productObj.has("availability_preferences")) {
                JSONObject availabilityPreferences =
                    productObj.optJSONObject("availability_preferences");

                JSONArray inStockArr = availabilityPreferences.optJSONArray("in_stock");
                JSONArray outOfStockArr = availabilityPreferences.optJSONArray("out_of_stock");

                getProduct().getInStockFull().clear();
                for (int i = 0; i < inStockArr.length(); i++) {
                    getProduct().getInStockFull().add(mapper.fromJson(
                        String.valueOf(inStockArr.optJSONObject(i)), LangValue.class));
                }
                getProduct().getOutOfStockFull().clear();
                for (int i = 0; i < outOfStockArr.length(); i++) {
                    getProduct().getOutOfStockFull().add(mapper.fromJson(
                        String.valueOf(outOfStockArr.optJSONObject(i)), LangValue.class));
                }

                getProduct().setAvailabilityDate(availabilityPreferences.optLong("availability_date"));
                getProduct().setAvailableForOrder(availabilityPreferences.optString("available_for_order"));
            }
            getProduct().setMinimumQuantity(productObj.optString("minimum_quantity"));
            getProduct().setHasCombination(productObj.optString("has_combinations"));
        }

        // Each image object is mapped by Gson to ImageModel and appended to the list reset above.
        if (data.has("images")) {
            JSONArray array = data.optJSONArray("images");
            for (int i = 0; i < array.length(); i++) {
                ImageModel imageModel = mapper.fromJson(array.optJSONObject(i).toString(),
                    ImageModel.class);
                mImages.add(imageModel);
            }
        }

        // optInt gives 0 when a key is missing.
        mMultistoreEnabled = data.optInt("multistore_enabled");
        mMaxFileUploadInBytes = data.optInt("max_file_upload_in_bytes");
        // languages is required here: optJSONObject returns null when it is absent, and keys() is
        // then called on it.
        JSONObject languageObj = data.optJSONObject("languages");
        Iterator<String> itera = languageObj.keys();
        List<ValueText> valueTextList = new ArrayList<>();
        while (itera.hasNext()) {
            String key = itera.next();
            String value = languageObj.optString(key);
            valueTextList.add(new ValueText(key, value));
        }
        setLanguages(valueTextList);

        JSONArray taxRulesGroups = data.optJSONArray("tax_rules_groups");
        List<ValueText> taxRulesTextList = new ArrayList<>();
        // Id 0 with the localized no-tax label comes first, so the first choice means no tax rule;
        // the server's groups follow in array order.
        taxRulesTextList.add(new ValueText("0", MainApp.getInstance().getResources()
            .getString(R.string.no_tax)));
        for (int i = 0; i < taxRulesGroups.length(); i++) {
            try {
                // Each element is re-parsed from its string form; one that fails is skipped after
                // its trace is printed, and the rest are still added.
                JSONObject jsonObject = new JSONObject(taxRulesGroups.get(i).toString());
                taxRulesTextList.add(new ValueText(jsonObject.optString("id_tax_rules_group"),
                    jsonObject.optString("name")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setTaxRules(taxRulesTextList);

        if (data.has("countries")) {
            List<Country> countries = new ArrayList<>();
            // The all-countries entry with id 0 leads the list; mCountries is replaced only if the
            // whole array parses, otherwise it keeps its previous value.
            countries.add(new Country("0", MainApp.getInstance().getResources().getString(R
                .string.all_countries)));
            try {
                JSONArray countriesArray = data.getJSONArray("countries");
                for (int i = 0, size = countriesArray.length(); i < size; i++) {
                    countries.add(mapper.fromJson(countriesArray.optJSONObject(i).toString(), Country
                        .class));
                }
                mCountries = countries;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (data.has("currencies")) {
            List<Currency> currencies = new ArrayList<>();
            // Same pattern as countries: the all-currencies entry with id 0 comes first, and the
            // field changes only after a successful parse.
            currencies.add(new Currency("0", MainApp.getInstance().getResources().getString(R
                .string.all_currencies)));
            try {
                JSONArray currenciesArray = data.getJSONArray("currencies");
                for (int i = 0, size = currenciesArray.length(); i < size; i++) {
                    currencies.add(mapper.fromJson(currenciesArray.optJSONObject(i).toString(), Currency
                        .class));
                }
                mCurrencies = currencies;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (data.has("customer_groups")) {
            try {
                JSONArray customerGroupsArray = data.getJSONArray("customer_groups");
                List<CustomerGroups> customerGroups = new ArrayList<>();
                for (int i = 0, size = customerGroupsArray.length(); i < size; i++) {
                    customerGroups.add(mapper.fromJson(customerGroupsArray.optJSONObject(i).toString(),
                        CustomerGroups.class));
                }
                mCustomerGroups = customerGroups;
                // After Gson parsing, the all-groups entry with id 0 goes to index 0 of each
                // language's list, so each list starts with that choice.
                for (int i = 0, size = mCustomerGroups.size(); i < size; i++) {
                    mCustomerGroups.get(i).getCustomerGroups().add(0, new CustomerGroup("0",
                        MainApp.getInstance()
                            .getResources().getString(R.string.all_groups)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (data.has("manufacturers")) {
            try {
                JSONArray manufacturersArray = data.getJSONArray("manufacturers");
                List<Manufacturer> manufacturers = new ArrayList<>();
                for (int i = 0, size = manufacturersArray.length(); i < size; i++) {
                    manufacturers.add(mapper.fromJson(manufacturersArray.optJSONObject(i).toString(),
                        Manufacturer.class));
                }
                mManufacturers = manufacturers;
                // Unlike countries and currencies, the none entry is inserted at index 0 after the
                // server list is parsed, giving the same front placement.
                mManufacturers.add(0, new Manufacturer("0", MainApp.getInstance().getResources()
                    .getString(R.string.none)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Country> getCountries() {
        return mCountries;
    }

    public List<Currency> getCurrencies() {
        return mCurrencies;
    }

    public List<CustomerGroup> getCustomerGroups() {
        // indexOf relies on CustomerGroups comparing ids only: languageId "2" selects the entry
        // read from id_lang "2". With no match, indexOf returns -1 and get throws.
        return mCustomerGroups.get(mCustomerGroups.indexOf(new CustomerGroups(getProduct()
            .languageId))).getCustomerGroups();
    }

    @Override
    public ProductPresta getProduct() {
        // Narrows the base product to ProductPresta; the cast throws if the base holds another
        // type.
        return (ProductPresta) super.getProduct();
    }

    public List<Manufacturer> getManufacturers() {
        // Before manufacturers are parsed, an empty list is created and kept, so later calls
        // return that same list.
        if (mManufacturers == null) {
            mManufacturers = new ArrayList<>();
        }
        return mManufacturers;
    }

    public EditObjectPresta() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only mImages is written, and the Parcel constructor reads it back with
        // ImageModel.CREATOR; the other parsed lists do not survive parceling.
        dest.writeTypedList(mImages);
    }

    protected EditObjectPresta(Parcel in) {
        mImages = in.createTypedArrayList(ImageModel.CREATOR);
    }

    /**
     * Android rebuilds parceled instances through this static CREATOR.
     */
    public static final Parcelable.Creator<EditObjectPresta> CREATOR = new
        EditObjectPrestaCreator();
}
