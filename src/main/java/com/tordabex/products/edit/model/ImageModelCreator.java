/*
 * Lets Android restore ImageModel values from a Parcel. The ImageModel constructor does all
 * reading, and newArray returns arrays whose elements start null.
 */
package com.tordabex.products.edit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds ImageModel objects from parcels through the protected ImageModel(Parcel) constructor.
 */
final class ImageModelCreator implements Parcelable.Creator<ImageModel> {

    @Override
    public ImageModel createFromParcel(Parcel source) {
        return new ImageModel(source);
    }

    @Override
    public ImageModel[] newArray(int size) {
        return new ImageModel[size];
    }
}
