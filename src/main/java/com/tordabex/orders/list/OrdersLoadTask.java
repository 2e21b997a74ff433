/*
 * Runs one orders request off the main thread and applies the result to OrdersListPresenter's
 * shared list and its views. onPreExecute shows progress or appends a null loading footer.
 * doInBackground sends params[0] through a ServerConnection set up with the current store
 * connection. onPostExecute removes the footer and then either parses a page of orders, updates
 * one order's status after a search, or shows the empty state. The presenter's eventPending,
 * searchResultMode, active and pendingRequests fields choose between these branches.
 */
package com.tordabex.orders.list;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;

import org.json.JSONArray;
import org.json.JSONObject;

class OrdersLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
    final OrdersListPresenter presenter;

    OrdersLoadTask(OrdersListPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... params) {
        ServerConnection connection = new ServerConnection();

        connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());

        // Only the first QueryParams is used; any others are ignored.
        QueryParams queryParams = params[0];
        connection.setParams(queryParams);

        return connection.requestModule();
    }

    @Override
    protected void onCancelled() {
        // When the presenter is not active, the progress is hidden and the empty state is shown.
        // Otherwise only the active flag is cleared.
        if (!presenter.active) {
            presenter.view.hideProgress();
            presenter.view.showEmpty();
        } else {
            presenter.active = false;
        }
    }

    @Override
    protected void onPreExecute() {
        // While an event is pending, none of the progress or footer handling below runs.
        if (presenter.eventPending) {
            return;
        }
        presenter.filterableView.stopRefreshing();
        // A pendingRequests value of 1 shows the full progress indicator. Above 1, and only with
        // rows already present, a null footer row is appended instead.
        if (presenter.pendingRequests == 1) {
            presenter.filterableView.showProgress();
        }
        presenter.filterableView.hideEmpty();
        // a null item serves as the loading footer for the next page
        if (presenter.orders.size() > 0 && presenter.pendingRequests > 1) {
            presenter.orders.add(null);
            presenter.filterableView.notifyLoadingRowAdded();
        }

    }

    @Override
    protected void onPostExecute(ErrorInfo response) {
        presenter.filterableView.hideProgress();
        if (response == null) {
            presenter.view.showEmpty();
        } else if (response.hasError()) {
            // The footer is removed only when the last entry really is null.
            if (presenter.pendingRequests > 1 && presenter.orders.size() > 0
                    && presenter.orders.get(presenter.orders.size() - 1) == null) {
                presenter.orders.remove(presenter.orders.size() - 1);
                presenter.filterableView.notifyLoadingRowRemoved();
            }
            presenter.view.showToastMessage(ConnectionErrorHandler.getInstance().getErrorMessage(response.errorId));
            presenter.view.showEmpty();
            // Both flags are reset so the next response takes the normal path.
            presenter.eventPending = false;
            presenter.searchResultMode = false;
        } else if (response.jsonObject == null)
            presenter.view.showEmpty();
        else if (presenter.eventPending) {
            presenter.eventPending = false;
            if (presenter.searchResultMode) {
                presenter.searchResultMode = false;
                JSONArray orders = response.jsonObject.optJSONArray("orders");
                // An empty result leaves every row unchanged.
                if (orders.length() == 0) {
                    return;
                }

                JSONObject orderJson = orders.optJSONObject(0);
                int idOrder = orderJson.optInt("id_order");

                int size = presenter.orders.size();
                for (int i = 0; i < size; i++) {
                    // The null check skips the footer. Every row with a matching id is updated and
                    // redrawn, not only the first.
                    if (presenter.orders.get(i) != null && presenter.orders.get(i).getOrderId() == idOrder) {
                        presenter.orders.get(i).setStatus_code(orderJson.optString("status_code"));
                        presenter.orders.get(i).setOrd_status(orderJson.optString("ord_status"));
                        presenter.ordersView.refreshItem(i);
                    }
                }
            } else {
                // A non-search event replaces the whole list with the parsed response.
                presenter.orders.clear();
                presenter.parseOrders(response.jsonObject);
            }
        } else if (isCancelled() || ((OrdersFragment) presenter.filterableView).getActivity() == null
                || !presenter.filterableView.isViewActive()) {
        } else {
            if (presenter.orders.size() > 0) {
                if (presenter.pendingRequests > 1
                        && presenter.orders.get(presenter.orders.size() - 1) == null) {
                    presenter.orders.remove(presenter.orders.size() - 1);
                    presenter.filterableView.notifyLoadingRowRemoved();
                }
            }

            presenter.view.hideEmpty();

            // Counts are updated from the same response before the orders are parsed.
            presenter.updateCounts(response.jsonObject);

            presenter.parseOrders(response.jsonObject);
        }
    }
}
