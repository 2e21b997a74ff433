/*
 * Toggles the clicked row's selection in the dialog's adapter and moves the dialog's selectedCount
 * by one to match. It also keeps the check-all box in step: the box is checked with state 1 only
 * when every row is selected, and otherwise unchecked with state 0. In state 0, a later
 * showStatuses rebuilds rows from the saved filter.
 */
package com.tordabex.connection.dialogs;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

import com.tordabex.orders.StatusModel;

import java.util.List;

 class StatusItemClickListener implements AdapterView.OnItemClickListener {
        final OrdersStatusesDialog fragment;
        final List list;

        StatusItemClickListener(OrdersStatusesDialog fragment, List<ContentValues> list) {
            this.fragment = fragment;
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
            StatusModel o = fragment.adapter.getItem(position);
            boolean isSelected = !o.isSelected();
            o.setSelected(isSelected);

            if (!isSelected) fragment.selectedCount--;
            else fragment.selectedCount++;

            // list is the row list the adapter was built from, so its size is the total number of
            // rows.
            if (fragment.selectedCount == list.size()) {
                fragment.checkAllState = 1;
                fragment.checkAll.setChecked(true);
            } else {
                fragment.checkAllState = 0;
                fragment.checkAll.setChecked(false);
            }
        }
    }
