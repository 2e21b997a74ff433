/*
 * Loads one order's pickup product list and drives an OrderDetailsView with it, starting a
 * DetailsLoadTask whenever a new order is set or a reload is asked for.
 */
package com.tordabex.orders.details;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.base.detail.DetailPresenter;
import com.tordabex.base.detail.DetailView;
import com.tordabex.connection.QueryParams;
import com.tordabex.orders.OrderModel;

public class OrderDetailsPresenter extends DetailPresenter {
	private OrderModel order;
	OrderDetailsView detailsView;

	public OrderDetailsPresenter(DetailView view) {
		super(view);
		this.detailsView = (OrderDetailsView) view;
	}

	public void setOrder(OrderModel order) {
		OrderModel oldOrder = this.order;
		this.order = order;
		// A load starts only for the first order or when the order id changes, so rebinding the
		// same order does not refetch.
		if (oldOrder == null || oldOrder.getOrderId() != order.getOrderId()) {
			loadData();
		}
	}

	@Override
	public void resetView(){
		detailsView.showCustomerName(order.getCustomer());
		detailsView.showOrderId(order.getId_order());
		detailsView.disableInput();
		detailsView.refreshProducts();
		detailsView.clearInput();
		detailsView.disableScanButton();
	}

	@Override
	public void loadData() {
		if (MainApp.getInstance().getCurrentConnection() == null) {
			return;
		}

		// A running earlier load is cancelled before the new one starts; the new task's
		// onPreExecute then resets the view.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}

		QueryParams request = new QueryParams();
		request.put("call_function", "get_order_product_list_pickup");
		request.put("order_id", order.getId_order());

		task = new DetailsLoadTask(this).execute(request);
	}
}
