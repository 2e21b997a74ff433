/*
 * Runs a search only on submit: the query is stored in the presenter and the list reloads from the
 * first page. Typing alone does nothing. Both methods return false, leaving the search view's
 * default handling in place.
 */
package com.tordabex.base2;

import android.support.v7.widget.SearchView;

class SearchTextListener implements SearchView.OnQueryTextListener {

    final FilterableListFragment fragment;

    SearchTextListener(FilterableListFragment filterableListFragment) {
        fragment = filterableListFragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        fragment.presenter.setSearchQuery(query);
        fragment.presenter.loadData();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }
}
