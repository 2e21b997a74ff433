/*
 * Lets Android rebuild ProductModel from a Parcel, leaving every read to ProductModel's
 * constructor; newArray returns null-filled arrays.
 */
package com.tordabex.products;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds ProductModel objects from parcels (ProductModel.CREATOR names it under this name).
 */
final class ProductEditView implements Parcelable.Creator<ProductModel> {

    @Override
    public ProductModel createFromParcel(Parcel source) {
        return new ProductModel(source);
    }

    @Override
    public ProductModel[] newArray(int size) {
        return new ProductModel[size];
    }
}
