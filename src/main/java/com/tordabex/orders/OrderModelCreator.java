/*
 * Lets Android rebuild OrderModel from a Parcel: all reading is left to OrderModel's constructor,
 * and newArray returns null-filled arrays.
 */
package com.tordabex.orders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable factory that rebuilds OrderModel through its Parcel constructor.
 */
final class OrderModelCreator implements Parcelable.Creator<OrderModel> {
    @Override
    public OrderModel createFromParcel(Parcel source) {
        return new OrderModel(source);
    }

    @Override
    public OrderModel[] newArray(int size) {
        return new OrderModel[size];
    }
}
