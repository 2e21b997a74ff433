/*
 * Sends a click on the order details toolbar's navigation icon to the hosting activity's back
 * handling.
 */
package com.tordabex.orders.details;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final OrderDetailsFragment fragment;

	BackClickListener(OrderDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().onBackPressed();
	}
}
