/*
 * Toolbar navigation clicks act like the back key, calling onBackPressed on the fragment's host
 * activity.
 */
package com.tordabex.products.edit;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {

    final MyBaseEditFragment fragment;

    NavigationClickListener(MyBaseEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
