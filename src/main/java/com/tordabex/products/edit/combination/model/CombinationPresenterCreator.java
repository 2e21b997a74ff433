/*
 * Lets Android restore CombinationPresenterParcelableObject values from a Parcel. The creator
 * itself reads nothing: the constructor consumes the parcel in the order it was written. newArray
 * returns an array of the given size with every element null.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds CombinationPresenterParcelableObject objects from parcels through the package-private CombinationPresenterParcelableObject(Parcel) constructor.
 */
final class CombinationPresenterCreator implements Parcelable.Creator<CombinationPresenterParcelableObject> {

    @Override
    public CombinationPresenterParcelableObject createFromParcel(Parcel source) {
        return new CombinationPresenterParcelableObject(source);
    }

    @Override
    public CombinationPresenterParcelableObject[] newArray(int size) {
        return new CombinationPresenterParcelableObject[size];
    }
}
