/*
 * Lets Android restore AttributeValue values from a Parcel. The read order belongs to
 * AttributeValue's constructor and must match how it was written; newArray gives null-filled
 * arrays.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Builds AttributeValue objects from parcels through the package-private AttributeValue(Parcel) constructor.
 */
final class AttributeValueCreator implements Parcelable.Creator<AttributeValue> {

    @Override
    public AttributeValue createFromParcel(Parcel source) {
        return new AttributeValue(source);
    }

    @Override
    public AttributeValue[] newArray(int size) {
        return new AttributeValue[size];
    }
}
