/*
 * Scroll listener for CustomerOrdersTab that asks for the next page of orders as the user nears
 * the end of the list. It reads and writes the tab's shared pagination fields: loading, lastTotal
 * and the counts taken from the layout manager.
 */
package com.tordabex.customers.details.tabs;

import android.support.v7.widget.RecyclerView;

import timber.log.Timber;

class OrderPaginationListener extends RecyclerView.OnScrollListener {

    final CustomerOrdersTab owner;

    OrderPaginationListener(CustomerOrdersTab owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) { //check for scroll down
            owner.visibleItemCount = owner.layoutManager.getChildCount();
            owner.totalItemCount = owner.layoutManager.getItemCount();
            owner.firstVisibleItem = owner.layoutManager.findFirstVisibleItemPosition();

            // A higher item count than the last recorded one means the pending page has arrived,
            // so loading is cleared and the new count is recorded.
            if (owner.loading) {
                if (owner.totalItemCount > owner.lastTotal) {
                    owner.loading = false;
                    owner.lastTotal = owner.totalItemCount;
                    Timber.d("Last Item Wow !");
                }
            }
            // For example, with 25 items, 8 visible and the first visible at 12, 25 - 8 = 17 is at
            // most 12 + 5 = 17, so another page is loaded if the server reports more than 25
            // orders.
            if (!owner.loading && (owner.totalItemCount - owner.visibleItemCount)
                    <= (owner.firstVisibleItem + owner.visibleThreshold)) {
                if (owner.totalOrdersCount > owner.totalItemCount) {
                    Timber.d("end called");
                    owner.loadMoreOrders();
                    owner.loading = true;
                }

            }
        }
    }
}
