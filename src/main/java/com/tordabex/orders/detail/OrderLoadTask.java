/*
 * Runs the order-details request off the main thread and pushes the response into the presenter
 * and its views. The presenter's refreshRequested flag picks the mode. A full load resets the view
 * and shows progress first, then fills the total, product count, products, tracking, info and
 * invoice flag. A refresh only rewrites the status and clears the flag. The task reads and writes
 * presenter fields directly, so it works only with the presenter that created it.
 */
package com.tordabex.orders.detail;

import android.graphics.Color;
import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;

// Loads the order details and fills the presenter's view with them.
class OrderLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
    final OrderPresenter presenter;

    OrderLoadTask(OrderPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... params) {
        ServerConnection manager = new ServerConnection();
        manager.setStoreConfig(MainApp.getInstance().getCurrentConnection());
        // Only the first params element is used, and loadData passes exactly one.
        manager.setParams(params[0]);
        return manager.requestModule();
    }

    @Override
    protected void onCancelled() {
        // Cancelling only hides the spinner, so nothing from a cancelled request reaches the view.
        this.presenter.view.hideProgress();
    }

    @Override
    protected void onPreExecute() {
        // On a refresh the current content stays on screen and no spinner is shown.
        if (!presenter.refreshRequested) {
            this.presenter.resetView();
            this.presenter.view.showProgress();
        }
    }

    @Override
    protected void onPostExecute(ErrorInfo error) {
        presenter.view.hideProgress();

        // A null result and a failed request both end in the empty state, but only the failure
        // path also shows a toast and clears refreshRequested.
        if (error == null) {
            this.presenter.view.showEmpty();
            return;
        }

        if (error.hasError()) {
            this.presenter.view.showToastMessage(ConnectionErrorHandler.getInstance().getErrorMessage(error.errorId));
            presenter.refreshRequested = false;
            this.presenter.view.showEmpty();
            return;
        }

        JSONObject jsonObject = error.jsonObject;
        if (jsonObject == null) {
            this.presenter.view.showEmpty();
            return;
        }

        JSONObject order_info = jsonObject.optJSONObject("order_info");
        if (order_info == null) {
            presenter.refreshRequested = false;
            this.presenter.view.showEmpty();
            return;
        }

        ((OrderDetailsFragment) presenter.view).showEditStatus();

        // The status is applied in both modes, before the refresh check, so a refresh still
        // updates the status text and colour; codes without a colour fall back to black.
        presenter.order.setOrd_status(order_info.optString("status"));
        presenter.order.setStatus_code(order_info.optString("status_code"));

        int statusColor = AppHelper.getColor(presenter.order.getStatus_code(), Color.BLACK);
        presenter.detailsFragment.setStatus(presenter.order.getOrd_status(), statusColor);

        // on refresh only the status is updated
        if (presenter.refreshRequested) {
            presenter.refreshRequested = false;
            return;
        }

        String total_paid = order_info.optString("total_paid");
        presenter.detailsFragment.setTotalText(total_paid);

        presenter.customerId  = order_info.optInt("id_customer");
        // The products tab badge (tab 0) shows o_products_count, trimmed before parsing.
        presenter.detailsFragment.updateTab(0, ResponseParser.parseInt(error.jsonObject.optString("o_products_count").trim()));

        JSONArray products = error.jsonObject.optJSONArray("order_products");
        // A missing product list becomes an empty array, so updateStatuses is not handed null
        // here.
        if (products == null) {
            products = new JSONArray();
        }
        presenter.actions = error.jsonObject.optJSONArray("actions");

        presenter.detailsFragment.updateStatuses(products, presenter.order);
        ((OrderDetailsFragment) presenter.view).showTracking(error.jsonObject);
        ((OrderDetailsFragment) presenter.view).showInfo(error.jsonObject);

        presenter.applyInvoiceFlag(error.jsonObject);
    }
}
