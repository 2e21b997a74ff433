/*
 * Triggers the next product page when a downward scroll brings the list near its end. All paging
 * state is kept in the fragment's fields.
 */
package com.tordabex.orders.detail.tabs;

import android.support.v7.widget.RecyclerView;

import timber.log.Timber;

class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    final PagedOrderProductsFragment fragment;

    LoadMoreScrollListener(PagedOrderProductsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if(dy > 0) { //check for scroll down
            fragment.visibleCount = fragment.layoutManager.getChildCount();
            fragment.totalCount = fragment.layoutManager.getItemCount();
            fragment.firstVisible = fragment.layoutManager.findFirstVisibleItemPosition();

            // loading stays true until the item count grows past previousTotal, that is, until the
            // requested page has arrived.
            if (fragment.loading) {
                if (fragment.totalCount > fragment.previousTotal) {
                    fragment.loading = false;
                    fragment.previousTotal = fragment.totalCount;
                    Timber.d("Last Item Wow !", new Object[0]);
                }
            }
            // Example with threshold 5: 30 items, 10 visible and first visible 15 give 20 <= 20,
            // so the next page loads.
            if (!fragment.loading && (fragment.totalCount - fragment.visibleCount) <= (fragment.firstVisible + fragment.visibleThreshold)) {
                Timber.d("end called", new Object[0]);
                fragment.loadNextPage();

                fragment.loading = true;
            }
        }
    }
}
