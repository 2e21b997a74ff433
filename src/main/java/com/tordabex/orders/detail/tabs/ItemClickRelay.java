/*
 * Forwards a track row click, with its view and position, to showTrackItemMenu on the adapter's
 * fragment.
 */
package com.tordabex.orders.detail.tabs;

import android.view.View;

class ItemClickRelay implements TrackListAdapter.TrackViewHolder.ItemClickListener {
    final TrackListAdapter host;

    ItemClickRelay(TrackListAdapter host) {
        this.host = host;
    }

    @Override
    public void onItemClick(View view, int position) {
        host.fragment.showTrackItemMenu(view, position);
    }
}
