/*
 * Handles the order details toolbar menu: the refresh item reloads the order's products through
 * the presenter and is consumed, and any other item is left unhandled.
 */
package com.tordabex.orders.details;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.Magento.MobileAssistant.R;

class MenuClickListener implements Toolbar.OnMenuItemClickListener {
	final OrderDetailsFragment fragment;

	MenuClickListener(OrderDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() != R.id.refresh_list) {
			return false;
		}
		fragment.presenter.loadData();
		return true;
	}
}
