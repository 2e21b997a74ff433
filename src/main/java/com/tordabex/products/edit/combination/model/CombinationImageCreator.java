/*
 * Lets Android restore CombinationImage values from a Parcel. The read order belongs to
 * CombinationImage's constructor and must match how it was written; newArray gives null-filled
 * arrays.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds CombinationImage objects from parcels through the package-private CombinationImage(Parcel) constructor.
 */
final class CombinationImageCreator implements Parcelable.Creator<CombinationImage> {

    @Override
    public CombinationImage createFromParcel(Parcel source) {
        return new CombinationImage(source);
    }

    @Override
    public CombinationImage[] newArray(int size) {
        return new CombinationImage[size];
    }
}
