/*
 * Rebuilds CombinationItemParcelableObject instances from a Parcel through the package-private
 * constructor. Objects rebuilt this way have no presenter, because none is written.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CombinationItemCreator implements Parcelable.Creator<CombinationItemParcelableObject> {

    @Override
    public CombinationItemParcelableObject createFromParcel(Parcel source) {
        return new CombinationItemParcelableObject(source);
    }

    @Override
    public CombinationItemParcelableObject[] newArray(int size) {
        return new CombinationItemParcelableObject[size];
    }
}
