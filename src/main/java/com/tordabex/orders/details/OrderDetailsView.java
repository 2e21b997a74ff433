/*
 * Callbacks that the order details presenter and its load task use to fill and enable the order
 * pickup screen, implemented by the order details fragment.
 */
package com.tordabex.orders.details;

import com.tordabex.base.detail.DetailView;

import org.json.JSONArray;

public interface OrderDetailsView extends DetailView {
	void showCustomerName(String customerName);

	void showOrderId(String orderId);

	void enableInput();

	void clearInput();

	void enableScanButton();

	void setProducts(JSONArray items);

	void disableScanButton();

	void setProductsCount(int count);

	void refreshProducts();

	void disableInput();
}
