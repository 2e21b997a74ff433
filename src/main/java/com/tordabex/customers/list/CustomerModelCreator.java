/*
 * Builds CustomerModel objects from a Parcel through its Parcel constructor, and makes arrays of
 * them for CustomerModel.CREATOR.
 */
package com.tordabex.customers.list;

import android.os.Parcel;
import android.os.Parcelable;

final class CustomerModelCreator implements Parcelable.Creator<CustomerModel> {
    @Override
    public CustomerModel createFromParcel(Parcel source) {
        return new CustomerModel(source);
    }

    @Override
    public CustomerModel[] newArray(int size) {
        return new CustomerModel[size];
    }
}
