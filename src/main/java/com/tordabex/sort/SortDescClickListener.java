package com.tordabex.sort;

import android.view.View;

/**
 * Descending sort button click listener.
 * Saves the selected order in the preferences, resets the sort order
 * of all other options and passes the selection on.
 */
class SortDescClickListener implements View.OnClickListener {
    final SortableAdapter adapter;
    final SortOption item;
    final int position;

    SortDescClickListener(SortableAdapter adapter, SortOption item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        item.setAscending(false);
        adapter.preferences.saveSorting(adapter.sortKey, item);
        adapter.resetSortExcept(position);
        adapter.fragment.onSortSelected(item);
        adapter.notifyDataSetChanged();
    }
}
