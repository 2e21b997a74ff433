/*
 * When the search view closes, clears a non-empty query and reloads the list without it. Returning
 * false keeps the search view's default close behaviour.
 */
package com.tordabex.base2;

import android.support.v7.widget.SearchView;
import android.text.TextUtils;

class SearchCloseListener implements SearchView.OnCloseListener {

    final FilterableListFragment fragment;

    SearchCloseListener(FilterableListFragment filterableListFragment) {
        fragment = filterableListFragment;
    }

    @Override
    public boolean onClose() {
        // An empty query means no search was applied, so closing skips the reload.
        if (!TextUtils.isEmpty(fragment.presenter.getSearchQuery())) {
            fragment.presenter.setSearchQuery("");
            fragment.presenter.loadData();
        }
        return false;
    }
}
