/*
 * Models one product combination, exchanged with the server through Gson and passed between
 * screens as a Parcelable. Prices, weight and minimal quantity are kept as strings, the default
 * flag as an int where 1 means default, and the available date as a long. The selected state
 * inherited from SelectableModel is not parceled, so a restored combination starts unselected.
 * writeToParcel and the Parcel constructor must list the fields in the same order and with
 * matching types.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Combination extends SelectableModel implements Parcelable {

    @Expose
    @SerializedName("combination_id")
    private long combinationId = 0;

    @Expose
    @SerializedName("id_product")
    private int productId = 0;

    @SerializedName("combination_name")
    private String combinationName = "";

    @Expose
    @SerializedName("reference")
    private String reference = "";

    @Expose
    @SerializedName("id_shop")
    private int shopId = 0;

    @Expose
    @SerializedName("ean13")
    private String ean13 = "";

    @Expose
    @SerializedName("isbn")
    private String isbn = "";

    @Expose
    @SerializedName("upc")
    private String upc = "";

    @Expose
    @SerializedName("impact_on_weight")
    private String weight;

    @Expose
    @SerializedName("wholesale_price")
    private String wholesalePrice;

    @Expose
    @SerializedName("impact_on_price")
    private String impactOnPrice;

    @Expose
    @SerializedName("quantity")
    private int quantity;

    /**
     * Stored as an int so Gson maps the server's number directly. Only 1 reads as default in
     * isDefault().
     */
    @Expose
    @SerializedName("default_on")
    private int isDefault;

    @Expose
    @SerializedName("available_date")
    private long availableDate;

    @Expose
    @SerializedName("impact_on_unit_price")
    private String unitPriceImpact;

    @Expose
    @SerializedName("minimal_quantity")
    private String minimalQuantity;

    /**
     * Null after Gson parsing when the key is absent, because there is no initializer.
     * getImagesAssigned replaces null with an empty list.
     */
    @Expose
    @SerializedName("images_assigned")
    private List<CombinationImage> imagesAssigned;

    public void setDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public long getCombinationId() {
        return combinationId;
    }

    public String getCombinationName() {
        return combinationName;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getEan13() {
        return ean13;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getImpactOnPrice() {
        return impactOnPrice;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setWholesalePrice(String wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getReference() {
        return reference;
    }

    public String getUnitPriceImpact() {
        return unitPriceImpact;
    }

    public String getUpc() {
        return upc;
    }

    public String getWeight() {
        return weight;
    }

    public String getWholesalePrice() {
        return wholesalePrice;
    }

    /**
     * Only 1 counts. setDefault(1) makes the combination default; setDefault(2) or 0 does not.
     */
    public boolean isDefault() {
        return (isDefault == 1) ? true : false;
    }

    @Override
    public String toString() {
        return "Combination{" +
                "combinationId=" + combinationId +
                ", productId=" + productId +
                ", combinationName='" + combinationName + '\'' +
                ", reference='" + reference + '\'' +
                ", idShop=" + shopId +
                ", ean13='" + ean13 + '\'' +
                ", isbn='" + isbn + '\'' +
                ", upc='" + upc + '\'' +
                ", weight=" + weight +
                ", wholesalePrice=" + wholesalePrice +
                ", impactOnPrice=" + impactOnPrice +
                ", quantity=" + quantity +
                ", isDefault=" + isDefault +
                ", date='" + availableDate + '\'' +
                ", unitPriceImpact=" + unitPriceImpact +
                ", minimalQuantity=" + minimalQuantity +
                ", imagesAssigned=" + imagesAssigned +
                '}';
    }

    public Combination() {

    }

    public void setEan13(String ean13) {
        this.ean13 = ean13;
    }

    public void setImpactOnPrice(String impactOnPrice) {
        this.impactOnPrice = impactOnPrice;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public long getAvailableDate() {
        return availableDate;
    }

    public void setMinimalQuantity(String minimalQuantity) {
        this.minimalQuantity = minimalQuantity;
    }

    /**
     * Never returns null. A null list, left by Gson or by a parcel written with a null list,
     * becomes an empty list stored on the object, so later additions persist.
     */
    public List<CombinationImage> getImagesAssigned() {
        if (imagesAssigned == null)
            imagesAssigned = new ArrayList<>();
        return imagesAssigned;
    }

    public void setUnitPriceImpact(String unitPriceImpact) {
        this.unitPriceImpact = unitPriceImpact;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getMinimalQuantity() {
        return minimalQuantity;
    }

    public void setAvailableDate(long availableDate) {
        this.availableDate = availableDate;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes a fixed order that the Parcel constructor reads back: combinationId and availableDate
     * as longs, the others as ints or strings, and the images last as a typed list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(combinationId);
        dest.writeInt(productId);
        dest.writeString(combinationName);
        dest.writeString(reference);
        dest.writeInt(shopId);
        dest.writeString(ean13);
        dest.writeString(isbn);
        dest.writeString(upc);
        dest.writeString(weight);
        dest.writeString(wholesalePrice);
        dest.writeString(impactOnPrice);
        dest.writeInt(quantity);
        dest.writeInt(isDefault);
        dest.writeLong(availableDate);
        dest.writeString(unitPriceImpact);
        dest.writeString(minimalQuantity);
        // writeTypedList records a null list as length -1, and createTypedArrayList turns that
        // back into null.
        dest.writeTypedList(imagesAssigned);
    }

    /**
     * Reads in exactly the writeToParcel order. Inserting a field in only one of the two places
     * shifts every later value.
     */
    Combination(Parcel in) {
        this.combinationId = in.readLong();
        this.productId = in.readInt();
        this.combinationName = in.readString();
        this.reference = in.readString();
        this.shopId = in.readInt();
        this.ean13 = in.readString();
        this.isbn = in.readString();
        this.upc = in.readString();
        this.weight = in.readString();
        this.wholesalePrice = in.readString();
        this.impactOnPrice = in.readString();
        this.quantity = in.readInt();
        this.isDefault = in.readInt();
        this.availableDate = in.readLong();
        this.unitPriceImpact = in.readString();
        this.minimalQuantity = in.readString();
        // Rebuilds each element through CombinationImage.CREATOR. A list written as null comes
        // back as null.
        this.imagesAssigned = in.createTypedArrayList(CombinationImage.CREATOR);
    }

    public static final Parcelable.Creator<Combination> CREATOR = new CombinationCreator();
}
