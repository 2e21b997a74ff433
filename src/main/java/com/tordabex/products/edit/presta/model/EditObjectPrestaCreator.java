/*
 * Parcelable creator that rebuilds an EditObjectPresta by passing the Parcel to its Parcel-reading
 * constructor, and allocates EditObjectPresta arrays of any requested size.
 */
package com.tordabex.products.edit.presta.model;

import android.os.Parcel;
import android.os.Parcelable;

final class EditObjectPrestaCreator implements Parcelable.Creator<EditObjectPresta> {
    @Override
    public EditObjectPresta createFromParcel(Parcel source) {
        return new EditObjectPresta(source);
    }

    @Override
    public EditObjectPresta[] newArray(int size) {
        return new EditObjectPresta[size];
    }
}
