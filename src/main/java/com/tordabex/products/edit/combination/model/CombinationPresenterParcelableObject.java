/*
 * Wraps a CombinationPresenter in a Parcelable so it can go wherever a Parcelable is expected. A
 * copy recreated from a Parcel has a null presenter, so the wrapper only carries the presenter
 * when the same instance is passed along in memory.
 */
package com.tordabex.products.edit.combination.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordabex.products.edit.combinations.CombinationPresenter;

public class CombinationPresenterParcelableObject implements Parcelable {

    public CombinationPresenter getPresenter() {
        return presenter;
    }
    private CombinationPresenter presenter;

    public CombinationPresenterParcelableObject(CombinationPresenter presenter) {
        this.presenter=presenter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presenter is only held in memory; nothing is written to the parcel.
    }

    public static final Creator<CombinationPresenterParcelableObject> CREATOR = new CombinationPresenterCreator();

    CombinationPresenterParcelableObject(Parcel in) {

    }
}
