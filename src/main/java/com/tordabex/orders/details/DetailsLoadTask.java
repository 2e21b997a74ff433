/*
 * Fetches an order's pickup product list off the UI thread and feeds the result to an
 * OrderDetailsPresenter's views. onPreExecute resets the screen and shows progress, doInBackground
 * sends the request through a ServerConnection for the current store connection, and onPostExecute
 * or onCancelled hides the progress again.
 */
package com.tordabex.orders.details;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.ResponseParser;

import org.json.JSONArray;

class DetailsLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
	final OrderDetailsPresenter presenter;

	DetailsLoadTask(OrderDetailsPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	protected ErrorInfo doInBackground(QueryParams... params) {
		ServerConnection serverConnection = new ServerConnection();
		serverConnection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
		// Only the first QueryParams passed to execute is sent.
		serverConnection.setParams(params[0]);
		return serverConnection.requestModule();
	}

	@Override
	protected void onCancelled() {
		presenter.view.hideProgress();
		presenter.view.showEmpty();
	}

	@Override
	protected void onPreExecute() {
		presenter.resetView();
		presenter.view.showProgress();
	}

	@Override
	protected void onPostExecute(ErrorInfo response) {
		presenter.view.hideProgress();

		// A null response, an error or a missing JSON body each end in the empty state, and the
		// error case also shows a toast.
		if (response == null) {
			presenter.view.showEmpty();
			return;
		}

		if (response.hasError()) {
			presenter.view.showToastMessage(
				ConnectionErrorHandler.getInstance().getErrorMessage(response.errorId));

			presenter.view.showEmpty();
			return;
		}

		if (response.jsonObject == null) {
			presenter.view.showEmpty();
			return;
		}

		presenter.detailsView.setProductsCount(
			ResponseParser.toInt(response.jsonObject.optString("o_products_count").trim()));

		// optJSONArray returns null when the key is absent; a missing list is shown as empty.
		JSONArray products = response.jsonObject.optJSONArray("order_products");
		if (products == null) {
			products = new JSONArray();
		}
		presenter.detailsView.setProducts(products);

		// Input and scanning stay disabled, as resetView left them, when the order has no
		// products.
		if (products.length() > 0) {
			presenter.detailsView.enableInput();
			presenter.detailsView.enableScanButton();
		}
	}
}
