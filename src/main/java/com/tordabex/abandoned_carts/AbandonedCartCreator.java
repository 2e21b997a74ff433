/*
 * Parcelable creator that rebuilds AbandonedCartModel instances through the model's Parcel
 * constructor and allocates typed arrays.
 */
package com.tordabex.abandoned_carts;

import android.os.Parcel;
import android.os.Parcelable;

final class AbandonedCartCreator implements Parcelable.Creator<AbandonedCartModel> {
    @Override
    public AbandonedCartModel createFromParcel(Parcel in) {
        return new AbandonedCartModel(in);
    }

    @Override
    public AbandonedCartModel[] newArray(int size) {
        return new AbandonedCartModel[size];
    }
}
