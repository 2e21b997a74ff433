/*
 * Carries the ids of combinations to delete. Gson serializes them under the combinations key, and
 * they are parceled as a long array.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeleteCombinationModel implements Parcelable {

    @SerializedName("combinations")
    long[] combinationIds;

    public DeleteCombinationModel(long[] combinationIds) {
        this.combinationIds = combinationIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as length -1, and createLongArray reads it back as null.
        dest.writeLongArray(combinationIds);
    }

    public static final Creator<DeleteCombinationModel> CREATOR = new DeleteCombinationCreator();

    DeleteCombinationModel(Parcel in) {
        this.combinationIds = in.createLongArray();
    }
}
