/*
 * Routes clicks from the order details screen's scan, typed-search and done buttons by view id:
 * scan starts the activity's barcode scanner, typed search runs the fragment's barcode search, and
 * done opens the order status dialog for the fragment's order.
 */
package com.tordabex.orders.details;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.Magento.MobileAssistant.R;
import com.tordabex.activity.RequestPermissionPinCompatActivity;
import com.tordabex.orderstatus.OrderStatusDialog;

class ButtonClickListener implements View.OnClickListener {
	final OrderDetailsFragment fragment;

	ButtonClickListener(OrderDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.search_by_scanned_barcode:
				// Clicks on a disabled scan button are dropped.
				if (!fragment.scanButton.isEnabled()) {
					return;
				}
				((RequestPermissionPinCompatActivity) fragment.activity).startBarcodeScanner();
				break;
			case R.id.search_by_typed_barcode:
				fragment.searchByBarcode();
				break;
			case R.id.btn_done:
				OrderStatusDialog.newInstance(fragment.order).show(
					((FragmentActivity) fragment.activity).getSupportFragmentManager(),
					"fragment_products_list_pickup_finish");
		}
	}
}
