/*
 * Holds the id of an image assigned to a combination, as a string just as id_image supplies it. It
 * parcels only that one field, so it can travel inside Combination's typed image list.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CombinationImage implements Parcelable {

    @Expose
    @SerializedName("id_image")
    private String id;

    public CombinationImage(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Parcelable.Creator<CombinationImage> CREATOR = new CombinationImageCreator();

    CombinationImage(Parcel in) {
        this.id = in.readString();
    }
}
