/*
 * Opens the order actions popup when the edit-status container is tapped. It ignores other view
 * ids, asks the OrderPresenter for its actions array and shows the menu only when that array is
 * non-null.
 */
package com.tordabex.orders.detail;

import android.view.View;

import com.Magento.MobileAssistant.R;

import org.json.JSONArray;

class EditStatusClickListener implements View.OnClickListener {
    final OrderDetailsFragment fragment;

    EditStatusClickListener(OrderDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.container_edit_status) {
            JSONArray orderActions = ((OrderPresenter) fragment.presenter).getActions();
            if (orderActions != null) {
                fragment.showActionsMenu(orderActions, v);
            }
        }
    }
}
