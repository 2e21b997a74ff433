/*
 * Creator behind ProductPresta.CREATOR; it restores a product through the protected Parcel
 * constructor and allocates ProductPresta arrays.
 */
package com.tordabex.products.edit.presta.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ProductPrestaCreator implements Parcelable.Creator<ProductPresta> {
    @Override
    public ProductPresta createFromParcel(Parcel in) {
        return new ProductPresta(in);
    }

    @Override
    public ProductPresta[] newArray(int size) {
        return new ProductPresta[size];
    }
}
