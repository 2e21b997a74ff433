/*
 * Handles toolbar menu clicks on the customer details screen by reloading the customer's data,
 * whatever item was clicked; returning false reports the click as not consumed.
 */
package com.tordabex.customer.details;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

@SuppressWarnings("ALL")
class DetailsToolbarListener implements Toolbar.OnMenuItemClickListener {
	
	final CustomerDetailsFragment details;
	
	DetailsToolbarListener(CustomerDetailsFragment d) {
		details = d;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		details.presenter.loadData();
		return false;
	}

}
