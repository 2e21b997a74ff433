/*
 * Passes each vertical scroll delta of the list to the presenter, which decides from it whether to
 * fetch the next page.
 */
package com.tordabex.base2;

import android.support.v7.widget.RecyclerView;

class ListScrollListener extends RecyclerView.OnScrollListener {

    final FilterableListFragment fragment;

    ListScrollListener(FilterableListFragment filterableListFragment) {
        fragment = filterableListFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        fragment.presenter.onScrolled(dy);
    }


}
