/*
 * Describes one specific price rule: ids for currency, country, group and customer, an optional
 * date range, price, discount with its reduction type, tax and a starting_at value, plus an
 * attached Customer. Fields are mostly strings that Gson maps to the SerializedName keys when
 * ProductPresta serialises its list of prices. equals and hashCode use all thirteen fields, and
 * that equality is what ProductPresta relies on to find a price in its list.
 */
package com.tordabex.products.edit.presta.model;

import com.google.gson.annotations.SerializedName;

public class SpecificPrice {
    /**
     * Starts at "-1" while the other ids start at "0"; it takes part in equals and hashCode but
     * has no setter and is left out of toString.
     */
    @SerializedName("id_specific_price")
    protected String mIdSpecificPrice = "-1";

    @SerializedName("id_currency")
    protected String mCurrencyId = "0";

    @SerializedName("id_country")
    protected String mCountryId = "0";

    @SerializedName("id_group")
    protected String mGroupId = "0";

    /**
     * "0" (all customers), like the other id fields.
     */
    @SerializedName("id_customer")
    protected String mIdCutomer = "0";

    /**
     * Boxed Long so an unset date stays null; Gson leaves null fields out by default, so a rule
     * without dates is sent with no data_from or data_to keys.
     */
    @SerializedName("data_from")
    protected Long mDateFrom;

    @SerializedName("data_to")
    protected Long mDateTo;

    @SerializedName("price")
    protected String mPrice = "0.000000";

    /**
     * Discount defaults to five decimals and price to six; both stay as strings and are never
     * parsed here.
     */
    @SerializedName("discount")
    protected String mDiscount = "0.00000";

    /**
     * Defaults to "amount"; setReductionType stores any value without checking it.
     */
    @SerializedName("reduction_type")
    protected String mReductionType = "amount";

    @SerializedName("tax")
    protected String mTaxId = "0";

    /**
     * Defaults to "1" and has a getter but no setter, so only Gson, which sets fields by
     * reflection, can change it.
     */
    @SerializedName("starting_at")
    protected String mStartingAt = "1";

    /**
     * Private unlike the other fields, but Gson still reads and writes it by reflection under
     * customer.
     */
    @SerializedName("customer")
    private Customer mCustomer;




    public String getCountryId() {
        return mCountryId;
    }

    public String getCurrencyId() {
        return mCurrencyId;
    }

    public Customer getCustomer() {
        return mCustomer;
    }
    public Long getDateFrom() {
        return mDateFrom;
    }

    public Long getDateTo() {
        return mDateTo;
    }

    public String getDiscount() {
        return mDiscount;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getPrice() {
        return mPrice;
    }


    public String getReductionType() {
        return mReductionType;
    }

    public String getStartingAt() {
        return mStartingAt;
    }

    public String getTaxId() {
        return mTaxId;
    }

    public void setCountryId(String countryId) {
        mCountryId = countryId;
    }

    public void setCurrencyId(String currencyId) {
        mCurrencyId = currencyId;
    }

    public void setCustomer(Customer customer) {
        mCustomer = customer;
    }

    public void setDateFrom(Long dateFrom) {
        mDateFrom = dateFrom;
    }

    public void setDateTo(Long dateTo) {
        mDateTo = dateTo;
    }

    public void setDiscount(String discount) {
        mDiscount = discount;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setReductionType(String reductionType) {
        mReductionType = reductionType;
    }

    public void setTaxId(String taxId) {
        mTaxId = taxId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a SpecificPrice; two rules with
        // identical fields are interchangeable for List.indexOf and remove in ProductPresta.
        if (o == null || SpecificPrice.class != o.getClass()) return false;

        SpecificPrice specificPrice = (SpecificPrice) o;

        // Each field is compared null-safely: two nulls match and one null does not, so both
        // mDateFrom null passes while null against 0L fails.
        if (mIdSpecificPrice != null ? !mIdSpecificPrice.equals(specificPrice.mIdSpecificPrice) : specificPrice.mIdSpecificPrice != null)
            return false;
        if (mCurrencyId != null ? !mCurrencyId.equals(specificPrice.mCurrencyId) : specificPrice.mCurrencyId != null)
            return false;
        if (mCountryId != null ? !mCountryId.equals(specificPrice.mCountryId) : specificPrice.mCountryId != null)
            return false;
        if (mGroupId != null ? !mGroupId.equals(specificPrice.mGroupId) : specificPrice.mGroupId != null)
            return false;
        if (mCustomer != null ? !mCustomer.equals(specificPrice.mCustomer) : specificPrice.mCustomer != null)
            return false;
        if (mIdCutomer != null ? !mIdCutomer.equals(specificPrice.mIdCutomer) : specificPrice.mIdCutomer != null)
            return false;
        if (mDateFrom != null ? !mDateFrom.equals(specificPrice.mDateFrom) : specificPrice.mDateFrom != null)
            return false;
        if (mDateTo != null ? !mDateTo.equals(specificPrice.mDateTo) : specificPrice.mDateTo != null)
            return false;
        if (mPrice != null ? !mPrice.equals(specificPrice.mPrice) : specificPrice.mPrice != null)
            return false;
        if (mDiscount != null ? !mDiscount.equals(specificPrice.mDiscount) : specificPrice.mDiscount != null)
            return false;
        if (mReductionType != null ? !mReductionType.equals(specificPrice.mReductionType) : specificPrice.mReductionType != null)
            return false;
        if (mTaxId != null ? !mTaxId.equals(specificPrice.mTaxId) : specificPrice.mTaxId != null)
            return false;
        return mStartingAt != null ? mStartingAt.equals(specificPrice.mStartingAt) : specificPrice.mStartingAt == null;

    }

    @Override
    public int hashCode() {
        // Combines the same thirteen fields as equals with the 31-multiplier pattern, nulls
        // counting as 0, so equal objects hash alike; int overflow just wraps around.
        int result = mIdSpecificPrice != null ? mIdSpecificPrice.hashCode() : 0;
        result = 31 * result + (mCurrencyId != null ? mCurrencyId.hashCode() : 0);
        result = 31 * result + (mCountryId != null ? mCountryId.hashCode() : 0);
        result = 31 * result + (mGroupId != null ? mGroupId.hashCode() : 0);
        result = 31 * result + (mCustomer != null ? mCustomer.hashCode() : 0);
        result = 31 * result + (mIdCutomer != null ? mIdCutomer.hashCode() : 0);
        result = 31 * result + (mDateFrom != null ? mDateFrom.hashCode() : 0);
        result = 31 * result + (mDateTo != null ? mDateTo.hashCode() : 0);
        result = 31 * result + (mPrice != null ? mPrice.hashCode() : 0);
        result = 31 * result + (mDiscount != null ? mDiscount.hashCode() : 0);
        result = 31 * result + (mReductionType != null ? mReductionType.hashCode() : 0);
        result = 31 * result + (mTaxId != null ? mTaxId.hashCode() : 0);
        result = 31 * result + (mStartingAt != null ? mStartingAt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Debug text of every field except mIdSpecificPrice; unset dates print as null inside the
        // quotes.
        return "SpecificPrice{" +
                "mCurrencyId='" + mCurrencyId + '\'' +
                ", mCountryId='" + mCountryId + '\'' +
                ", mGroupId='" + mGroupId + '\'' +
                ", mIdCutomer='" + mIdCutomer + '\'' +
                ", mDateFrom='" + mDateFrom + '\'' +
                ", mDateTo='" + mDateTo + '\'' +
                ", mPrice='" + mPrice + '\'' +
                ", mDiscount='" + mDiscount + '\'' +
                ", mReductionType='" + mReductionType + '\'' +
                ", mTaxId='" + mTaxId + '\'' +
                ", mStartingAt='" + mStartingAt + '\'' +
                ", mCustomers=" + mCustomer +
                '}';
    }
}
