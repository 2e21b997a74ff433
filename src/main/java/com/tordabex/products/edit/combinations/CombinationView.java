/*
 * Screen contract for the combination list: unsaved-changes dialog, count label, per-row loading
 * and removal, adapter access and host activity.
 */
package com.tordabex.products.edit.combinations;

import android.app.Activity;

import com.tordabex.base2.FilterableView;

public interface CombinationView extends FilterableView {
    void showUnsavedDialog();

    CombinationAdapter getAdapter();

    void setCombinationCount(String count);

    void setItemLoading(int position);

    void removeItem(int position);

    Activity getActivity();

    void setInteractive(boolean b);
}
