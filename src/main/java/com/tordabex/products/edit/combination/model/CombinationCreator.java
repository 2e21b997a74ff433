/*
 * Rebuilds Combination objects from a Parcel through its package-private constructor, and sizes
 * arrays for Parcelable array reads.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CombinationCreator implements Parcelable.Creator<Combination> {

    @Override
    public Combination createFromParcel(Parcel source) {
        return new Combination(source);
    }

    @Override
    public Combination[] newArray(int size) {
        return new Combination[size];
    }
}
