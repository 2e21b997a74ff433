/*
 * Runs once after the pull-to-refresh delay and turns off the swipe indicator of the listener's
 * fragment.
 */
package com.tordabex.base2;

class RefreshStopper implements Runnable {
        final PullRefreshListener refresher;

        RefreshStopper(PullRefreshListener refresher) {
            this.refresher = refresher;
        }

        @Override
        public void run() {
            refresher.fragment.swipeRefresh.setRefreshing(false);
        }
    }
