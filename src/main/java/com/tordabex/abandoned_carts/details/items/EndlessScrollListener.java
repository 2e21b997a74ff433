/*
 * Starts the fragment's next page load when a downward scroll brings the end of the list within
 * five rows of view, then holds off further loads until the item count grows.
 */
package com.tordabex.abandoned_carts.details.items;

import android.support.v7.widget.RecyclerView;

class EndlessScrollListener extends RecyclerView.OnScrollListener {
    final CartItemsFragment fragment;

    EndlessScrollListener(CartItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) //check for scroll down
        {
            fragment.visibleItemCount = fragment.layoutManager.getChildCount();
            fragment.totalItemCount = fragment.layoutManager.getItemCount();
            fragment.firstVisibleItem = fragment.layoutManager.findFirstVisibleItemPosition();

            if (fragment.loading) {
                if (fragment.totalItemCount > fragment.previousTotal) {
                    fragment.loading = false;
                    fragment.previousTotal = fragment.totalItemCount;
                }
            }
            // Example: 25 items, 8 visible and first visible 12 give 25 - 8 = 17, which is at most
            // 12 + 5, so the next page is requested and loading stays true until the count passes
            // 25.
            if (!fragment.loading && (fragment.totalItemCount - fragment.visibleItemCount) <= (fragment.firstVisibleItem + fragment.visibleThreshold)) {

                fragment.loadNextPage();
                fragment.loading = true;
            }
        }
    }
}
