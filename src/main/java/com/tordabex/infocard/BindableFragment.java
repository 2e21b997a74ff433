/*
 * Holds an arbitrary data object and binds it to the view through the subclass's bindData,
 * whichever comes first: setData binds at once when a view exists, otherwise onViewCreated binds
 * the stored data later.
 */
package com.tordabex.infocard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * The abstract class is used for binding different data to info card fragment.
 */
public abstract class BindableFragment extends BaseInfoFragment {
    protected Object data;

    public void setData(Object data) {
        this.data = data;
        if (getView() != null) {
            bindData(data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (data != null) {
            bindData(data);
        }
    }

    protected abstract void bindData(Object data);
}
