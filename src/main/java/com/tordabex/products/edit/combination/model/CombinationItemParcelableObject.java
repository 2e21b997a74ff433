/*
 * Bundles a combination, its list position, the presenter and the product images so they can be
 * handed to another screen together. Only position, combination and images are parceled. The
 * presenter lives only in the original instance, so a copy rebuilt from a Parcel returns null from
 * getPresenter.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordabex.products.edit.combinations.CombinationPresenter;
import com.tordabex.products.edit.model.ImageModel;

import java.util.List;

public class CombinationItemParcelableObject implements Parcelable {

    private int position;
    private Combination combination;
    private CombinationPresenter presenter;
    private List<ImageModel> images;

    public Combination getCombination() {
        return combination;
    }

    public CombinationPresenter getPresenter() {
        return presenter;
    }

    public int getPosition() {
        return position;
    }

    public List<ImageModel> getImages() {
        return images;
    }

    public CombinationItemParcelableObject(int position, Combination combination,
                                           CombinationPresenter presenter,
                                           List<ImageModel> images) {
        this.position=position;
        this.combination=combination;
        this.presenter=presenter;
        this.images=images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        // Written as a nested Parcelable, so the reader needs Combination's class loader to locate
        // its CREATOR.
        dest.writeParcelable(combination, flags);
        dest.writeTypedList(images);
    }

    public static final Parcelable.Creator<CombinationItemParcelableObject> CREATOR = new CombinationItemCreator();

    /**
     * Reads position, then combination, then images, matching the write order. The presenter field
     * stays null.
     */
    CombinationItemParcelableObject(Parcel in) {
        this.position = in.readInt();
        this.combination = in.readParcelable(Combination.class.getClassLoader());
        this.images = in.createTypedArrayList(ImageModel.CREATOR);
    }
}
