/*
 * Loads the orders list page by page and keeps it in step with order events. fetchPage builds a
 * get_orders request from the page counter, a 25-order page size, the date range, the search text,
 * the saved sort and the status filter, and runs an OrdersLoadTask with it; parseOrders appends
 * the returned orders and updateCounts sets the count and totals texts. The last request is kept
 * so that onOrderEvent can resend it, widened or narrowed, and eventPending makes fetchPage reuse
 * it instead of building a new one.
 */
package com.tordabex.orders.list;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.base2.FilterableView;
import com.tordabex.connection.QueryParams;
import com.tordabex.orders.OrderModel;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.query.QueryOptions;
import com.tordabex.sort.SortOption;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OrdersListPresenter extends FilterablePresenter {
	private QueryParams request;
	List<OrderModel> orders;
	/**
	 * Once onOrderEvent sets this, fetchPage resends the stored request unchanged rather than
	 * building the next page.
	 */
	boolean eventPending = false;
	boolean searchResultMode = false;
	OrdersView ordersView;

	OrdersListPresenter(FilterableView view) {
		super(view);
		this.ordersView = (OrdersView) view;
	}

	@Override
	public void fetchPage() {
		if (isFetchInProgress()) { return; }

		// The connection holds these settings as ints; only the value 1 turns each one on.
		showWithoutOrders = MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 1;
		showNotRegistered = MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers == 1;

		// A pending status filter takes precedence over the saved filter; "-1" means no status was chosen
		// and stops the fetch before any request is built.
		if (MainApp.getInstance().getPendingStatusFilter() != null) {
			lastSearch = MainApp.getInstance().getPendingStatusFilter();
		} else {
			lastSearch = AppHelper.getInstance().getCurrentFilter();
		}

		if (lastSearch.equals("-1")) {
			ordersView.showEmpty();
			ordersView.showSnackbar(
				MainApp.getInstance().getString(R.string.choose_some_criteria_in_filter));
			return;
		}

		if (!eventPending) {
			// pendingRequests doubles as the page number: if it was 0, this request asks for page
			// 1 with 25 orders, and the next fetch asks for page 2.
			request = new QueryParams();
			pendingRequests++;
			request.put("page", String.valueOf(pendingRequests));
			request.put("show", String.valueOf(25));
			request.put("call_function", "get_orders");
			request.put("orders_from", dateFrom);
			request.put("orders_to", dateTo);

			if (searchQuery != null && searchQuery.length() > 0) {
				request.put("search_order_id", searchQuery);
			}

			if (selectedSort == null) {
				setupViews();
			}
			if (selectedSort == null) {
				setupViews();
			}
			request.put("sort_by", selectedSort.getKey());
			if (selectedSort.isAscending()) {
				request.put("order_by", "asc");
			} else {
				request.put("order_by", "desc");
			}

			if (MainApp.getInstance().getPendingStatusFilter() != null) {
				lastSearch = MainApp.getInstance().getPendingStatusFilter();
			} else {
				lastSearch = AppHelper.getInstance().getCurrentFilter();
			}
			// An empty filter sends no statuses parameter at all.
			if (!lastSearch.isEmpty()) {
				request.put("statuses", lastSearch);
			}
		}
		task = new OrdersLoadTask(this);
		task.execute(request);
	}

	/**
	 * Adds the sort choices keyed id, name, total and qty to sortItems.
	 */
	@Override
	public void onResume() {
		Resources res = MainApp.getInstance().getResources();
		sortItems.add(new SortOption(res.getString(R.string.str_order_id), "id"));
		sortItems.add(new SortOption(res.getString(R.string.customer_name), "name"));
		sortItems.add(new SortOption(res.getString(R.string.str_total), "total"));
		sortItems.add(new SortOption(res.getString(R.string.products_quantity), "qty"));
	}

	@Override
	public void setupViews() {
		if (MainApp.getInstance().getCurrentConnection() == null) { return; }

		PreferenceController setting = new PreferenceController(MainApp.getInstance());
		selectedSort = setting.loadSorting("ordersFragment");
		// With nothing saved, order id becomes the sort and is saved, so later loads find it.
		if (selectedSort == null) {
			selectedSort = new SortOption(MainApp.getInstance().getString(R.string.str_order_id), "id");
			setting.saveSorting("ordersFragment", selectedSort);
		}
	}

	void searchOrders() {
		// Below module version 5008 the search action opens the scanner instead of searching by
		// text.
		if (!ModuleVersionChecker.getInstance().meetsMinVersion(5008)) {

			ordersView.launchScanner();
			return;
		}

		if (TextUtils.isEmpty(searchQuery)) {
			ordersView.showToast(R.string.search_orders_email_empty);
		}else {
			ordersView.setSearchQuery(searchQuery);
			loadData();
		}
	}

	public List<OrderModel> getOrders() {
		if (orders == null) {
			orders = new ArrayList<>();
		}
		return orders;
	}

	@Override
	public void resetView() {
		// orders must already exist here; the list is only created by getOrders.
		orders.clear();
		filterableView.refreshList();
		((OrdersView) filterableView).setCountText("0");
		((OrdersView) filterableView).setTotalsSum("0.00");
	}

	void parseOrders(JSONObject json) {
		// A null response switches to the empty state only for the first page; on later pages the
		// loaded orders stay as they are.
		if (json == null && pendingRequests == 1) {
			filterableView.showEmpty();
			return;
		}

		if (json == null) { return; }

		JSONArray ordersJson = json.optJSONArray("orders");
		if (ordersJson != null && ordersJson.length() > 0) {
			Gson jsonMapper = new Gson();
			// Orders are appended to the existing list; a JSONException on one entry is logged,
			// and the remaining entries are still read.
			for(int i = 0; i < ordersJson.length(); i++) {
				try {
					OrderModel order = jsonMapper.fromJson(
						ordersJson.getJSONObject(i).toString(),
						OrderModel.class);

					orders.add(order);

				} catch (JSONException e) {
					Timber.e(e);
				}
			}
			filterableView.refreshList();

			if (MainApp.getInstance().isTwoPane()) {
				filterableView.selectFirstItem();
			}
		}
		// An empty orders array on the first page also shows the empty state.
		if (pendingRequests == 1 &&
			ordersJson != null && ordersJson.length() == 0) {

			filterableView.showEmpty();
		}
	}

	final void updateCounts(JSONObject json) {
		if (json == null) { return; }

		// orders_count feeds both totalItems and the count text, each defaulting to "0" when the
		// key is absent.
		totalItems = ResponseParser.toInt(json.optString("orders_count", "0"));
		((OrdersView) filterableView).setCountText(json.optString("orders_count", "0"));
		((OrdersView) filterableView).setTotalsSum(json.optString("orders_total", "0.00"));
	}

	void onOrderEvent(QueryOptions ev) {
		// Events are dropped when dateFilterIndex is 1, 3, 5, 7 or 9, and while no request has
		// been built.
		if ((dateFilterIndex == 1) || (dateFilterIndex == 3) || (dateFilterIndex == 5)
			|| (dateFilterIndex == 7) || (dateFilterIndex == 9)) {

			return;
		}

		if (request == null) { return; }

		eventPending = true;

		if (ev.type.equals("new_order")) {
			// A new order widens the request to everything loaded so far, starting from page 0:
			// with pendingRequests at 2 it becomes 3, and the request asks for 75 orders.
			pendingRequests++;
			// request is only assigned in fetchPage, so an event arriving before the first fetch
			// is ignored above.
			request.put("show", String.valueOf(pendingRequests * 25));
			request.put("page", String.valueOf(0));
			// A status event's order id leaves the request; the list's own search stays.
			request.remove("search_order_id");
			if (!TextUtils.isEmpty(searchQuery)) { request.put("search_order_id", searchQuery); }
			fetchPage();

		} else {
			// Other events refetch only when their order is in the loaded list, narrowing the
			// request to that order's id; the loop runs over a copy of the list.
			searchResultMode = true;
			List<OrderModel> orders = new ArrayList<>();
			orders.addAll(this.orders);
			for (int i = 0, size = orders.size(); i < size; i++) {
				if (orders.get(i) != null && orders.get(i).getId_order().equals(ev.orderId)) {
					request.put("search_order_id", ev.orderId);
					fetchPage();
				}
			}
		}
	}

	/**
	 * Replaces every entry whose order id matches the changed order and refreshes that row; a null
	 * changed order leaves the list untouched.
	 */
	public void updateOrder(OrderModel changedOrder) {
		List<OrderModel> orders = getOrders();
		for (int pos = 0, size = orders.size(); pos < size; pos++) {
			if (changedOrder != null && getOrders().get(pos) != null &&
					(changedOrder.getOrderId() == getOrders().get(pos).getOrderId())) {
				getOrders().set(pos, changedOrder);
				ordersView.refreshItem(pos);
			}
		}
	}
}
