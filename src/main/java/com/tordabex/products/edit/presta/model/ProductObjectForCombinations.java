/*
 * Bundles a product, its ProductModel and the parsed edit data so that all three can travel
 * together in one Parcel. The fields are written and read in one fixed order: product,
 * productModel, editObject.
 */
package com.tordabex.products.edit.presta.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordabex.products.ProductModel;

public class ProductObjectForCombinations implements Parcelable {
    private ProductPresta product;
    private ProductModel productModel;
    private EditObjectPresta editObject;

    public ProductObjectForCombinations(ProductPresta product, ProductModel productModel,
                                         EditObjectPresta editObject) {
        this.product = product;
        this.productModel = productModel;
        this.editObject = editObject;
    }

    public EditObjectPresta getEditObject() {
        return editObject;
    }

    public ProductModel getProductModel() {
        return productModel;
    }

    public ProductPresta getProduct() {
        return product;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class along with its data; the order here must
        // match the reads in the Parcel constructor, or the fields come back mismatched.
        dest.writeParcelable(this.product, flags);
        dest.writeParcelable(this.productModel, flags);
        dest.writeParcelable(this.editObject, flags);
    }

    protected ProductObjectForCombinations(Parcel in) {
        // Each read is given a class loader so the recorded class can be found. The edit object
        // comes back holding only its images, since EditObjectPresta writes nothing else.
        this.product = in.readParcelable(ProductPresta.class.getClassLoader());
        this.productModel = in.readParcelable(ProductModel.class.getClassLoader());
        this.editObject = in.readParcelable(EditObjectPresta.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductObjectForCombinations> CREATOR = new
        ProductObjectForCombinationsCreator();
}
