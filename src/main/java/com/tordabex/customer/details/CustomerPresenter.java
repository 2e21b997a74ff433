/*
 * Presenter for the customer details screen. It holds the current CustomerModel, builds the
 * get_customers_info request, runs it through a CustomerInfoLoader and writes the response into
 * the view. setCustomer decides when to reload, resetView clears every section before loading, and
 * showCustomerInfo fills them afterwards.
 */
package com.tordabex.customer.details;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.base.detail.DetailPresenter;
import com.tordabex.base.detail.DetailView;
import com.tordabex.connection.QueryParams;
import com.tordabex.customers.list.CustomerModel;

import org.json.JSONObject;

@SuppressWarnings("ALL")
class CustomerPresenter extends DetailPresenter {

	CustomerModel customer;

	CustomerPresenter(DetailView detailView) {
		super(detailView);
	}

	/**
	 * The model is updated from user_info before the header texts are set, so the fresh date is
	 * shown; sum_ords becomes the total, and the email row is revealed only here.
	 */
	final void showCustomerInfo(JSONObject j) {
		
		((CustomerDetailsView) view).showOrders(j);
		((CustomerDetailsView) view).showMainInfo(j);
		
		// date_add and email from user_info, when present, overwrite the model, so the email
		// shown and the one used by sendEmail come from the latest response.
		JSONObject info = j.optJSONObject("user_info");
		if (info != null) {
			customer.setDate_add(info.optString("date_add"));
			customer.setEmail(info.optString("email"));
		}
		
		((CustomerDetailsView) view).setName(customer.getName());
		((CustomerDetailsView) view).setDateText(customer.getDate_add());
		((CustomerDetailsView) view).setEmailText(customer.getEmail());
		
		// total
		((CustomerDetailsView) view).setTotal(j.optString("sum_ords"));
		
		((CustomerDetailsView) view).showEmailContainer();
	}
	
	@Override
	public void resetView() {
		((CustomerDetailsView) view).setTotal("-.--");
		((CustomerDetailsView) view).setEmailText("");
		
		((CustomerDetailsView) view).hideEmailContainer();
		
		((CustomerDetailsView) view).refreshOrders();
		((CustomerDetailsView) view).refreshMainInfo();
		((CustomerDetailsView) view).refreshAddresses();
		((CustomerDetailsView) view).refreshMoreAddresses();
		((CustomerDetailsView) view).refreshMainInfo();
	}

	@Override
	public void loadData() {
		// Only one request runs at a time; a running loader is cancelled, with interruption,
		// before a new one starts.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		
		// Records the store connection this load was for, so setCustomer can reload after the
		// connection changes.
		periodIndex = MainApp.getInstance().getCurrentConnection().connectionId;
		
		QueryParams queryParams = new QueryParams();
		queryParams.put("call_function", "get_customers_info");
		queryParams.put("user_id", customer.getId_customer());
		// unregistered customers are looked up by email
		if (customer.getId_customer().equals("-1")) {
			queryParams.put("email", customer.getEmail());
		}
		queryParams.put("show", String.valueOf(25));
		queryParams.put("page", "1");
		
		task = new CustomerInfoLoader(this);
		task.execute(new QueryParams[] {queryParams});
	}

	void sendEmail() {
		((CustomerDetailsView)view).sendEmail(customer.getEmail());
	}

	void setCustomer(CustomerModel item) {
		CustomerModel prev = customer;
		customer = item;
		
		// Reloads when there is no previous customer or the id changed, such as "12" to "15";
		// binding the same id again reloads only if the connection check below fires. When both
		// fire, the second load cancels the first if it is still running.
		if (prev == null || !prev.getId_customer().equals(customer.getId_customer())) {
			loadData();
		}
		
		if (periodIndex != MainApp.getInstance().getCurrentConnection().connectionId) {
			loadData();
		}
	}
}
