/*
 * Lets Android restore AttributeGroup values from a Parcel. The read order belongs to
 * AttributeGroup's constructor and must match how it was written; newArray gives null-filled
 * arrays.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds AttributeGroup objects from parcels through the package-private AttributeGroup(Parcel) constructor.
 */
final class AttributeGroupCreator implements Parcelable.Creator<AttributeGroup> {

    @Override
    public AttributeGroup createFromParcel(Parcel source) {
        return new AttributeGroup(source);
    }

    @Override
    public AttributeGroup[] newArray(int size) {
        return new AttributeGroup[size];
    }
}
