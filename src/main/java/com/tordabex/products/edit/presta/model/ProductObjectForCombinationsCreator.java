/*
 * Parcelable creator for ProductObjectForCombinations: createFromParcel passes the Parcel to the
 * class's Parcel-reading constructor, and newArray returns a typed array of the requested size.
 */
package com.tordabex.products.edit.presta.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ProductObjectForCombinationsCreator implements Parcelable.Creator<ProductObjectForCombinations> {
    @Override
    public ProductObjectForCombinations createFromParcel(Parcel in) {
        return new ProductObjectForCombinations(in);
    }

    @Override
    public ProductObjectForCombinations[] newArray(int size) {
        return new ProductObjectForCombinations[size];
    }
}
