/*
 * Holds one product image's identifiers, position, cover flag, language, legend and URL as
 * strings, and carries them between Android components inside a Parcel. Only the image id and URL
 * have getters; the other fields are reached through JSON mapping and parcelling.
 */
package com.tordabex.products.edit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable snapshot of one product image; fields are filled by name through the SerializedName keys when
 * mapped from JSON.
 */
public class ImageModel implements Parcelable{
    @SerializedName("id_image")
    String mImageId;
    @SerializedName("position")
    String mPosition;
    @SerializedName("cover")
    String mCover;
    @SerializedName("image_url")
    String mImageUrl;
    @SerializedName("id_lang")
    String mLangId;
    @SerializedName("id_product")
    String mProductId;
    @SerializedName("legend")
    String mLegend;

    public ImageModel() {
    }

    public String getImageId() {
        return mImageId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all seven fields in a fixed order that the Parcel constructor below reads back in
     * exactly the same order, so adding or reordering a field means changing both methods
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mImageId);
        dest.writeString(this.mProductId);
        dest.writeString(this.mPosition);
        dest.writeString(this.mCover);
        dest.writeString(this.mLangId);
        dest.writeString(this.mLegend);
        dest.writeString(this.mImageUrl);
    }

    protected ImageModel(Parcel in) {
        this.mImageId = in.readString();
        this.mProductId = in.readString();
        this.mPosition = in.readString();
        this.mCover = in.readString();
        this.mLangId = in.readString();
        this.mLegend = in.readString();
        this.mImageUrl = in.readString();
    }

    /**
     * Android reads this static CREATOR field to rebuild an ImageModel from a Parcel.
     */
    public static final Creator<ImageModel> CREATOR = new ImageModelCreator();
}
