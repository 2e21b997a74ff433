/*
 * Handles a pull-to-refresh by reloading from the first page. It then schedules RefreshStopper to
 * hide the swipe indicator one second later, whatever the state of the load.
 */
package com.tordabex.base2;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final FilterableListFragment fragment;

    PullRefreshListener(FilterableListFragment filterableListFragment) {
        fragment = filterableListFragment;
    }

    @Override
    public void onRefresh() {
        fragment.presenter.refreshList();
        new Handler().postDelayed(new RefreshStopper(this), 1000);
    }
}
