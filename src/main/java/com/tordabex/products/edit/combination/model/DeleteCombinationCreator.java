/*
 * Lets Android restore DeleteCombinationModel values from a Parcel. The creator reads nothing
 * itself, since the constructor consumes the parcel in written order. newArray returns null-filled
 * arrays of the requested size.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds DeleteCombinationModel objects from parcels through the package-private DeleteCombinationModel(Parcel) constructor.
 */
final class DeleteCombinationCreator implements Parcelable.Creator<DeleteCombinationModel> {

    @Override
    public DeleteCombinationModel createFromParcel(Parcel source) {
        return new DeleteCombinationModel(source);
    }

    @Override
    public DeleteCombinationModel[] newArray(int size) {
        return new DeleteCombinationModel[size];
    }
}
