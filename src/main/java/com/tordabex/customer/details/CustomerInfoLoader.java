/*
 * Runs one customer info request off the main thread and routes the outcome to the presenter's
 * view. onPreExecute fills the header from the cached customer and clears the view. doInBackground
 * sends the first QueryParams through a ServerConnection bound to the current store connection.
 * onPostExecute then shows the customer info, an error toast, or the empty state.
 */
package com.tordabex.customer.details;

import android.os.AsyncTask;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;

@SuppressWarnings("ALL")
class CustomerInfoLoader extends AsyncTask<QueryParams, Void, ErrorInfo> {
	final CustomerPresenter presenter;
	
	CustomerInfoLoader(CustomerPresenter p) {
		presenter = p;
	}

	@Override
	protected ErrorInfo doInBackground(QueryParams... params) {
		ServerConnection connection = new ServerConnection();
		connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
		// Only params[0] is read, so execute must be given at least one parameter set.
		connection.setParams(params[0]);
		return connection.requestModule();
	}

	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute when the presenter cancels this task, leaving the empty
		// state.
		presenter.view.hideProgress();
		presenter.view.showEmpty();
	}

	/**
	 * Runs on the main thread before the request; a customer id of "-1" is shown as the
	 * not_registered label instead of the id.
	 */
	@Override
	protected void onPreExecute() {
		((CustomerDetailsView) presenter.view).setName(presenter.customer.getName());
		((CustomerDetailsView) presenter.view).setTitleId(presenter.customer.getId_customer().equals("-1")
				? MainApp.getInstance().getResources().getString(R.string.not_registered)
				: presenter.customer.getId_customer());
		((CustomerDetailsView) presenter.view).setDateText(presenter.customer.getDate_add());
		((CustomerDetailsView) presenter.view).setDateText(presenter.customer.getDate_add());
		presenter.resetView();
		presenter.view.showProgress();
	}

	@Override
	protected void onPostExecute(ErrorInfo info) {
		presenter.view.hideProgress();
		// A null result and an error-free result without a JSON object both show the empty state;
		// only a result carrying a JSON object is displayed.
		if (info == null) {
			presenter.view.showEmpty();
		} else {
			if (info.hasError()) {
				presenter.view.showToastMessage(ConnectionErrorHandler.getInstance().getErrorMessage(info.errorId));
				presenter.view.showEmpty();
			} else {
				if (info.jsonObject == null) {
					presenter.view.showEmpty();
					return;
				}
				
				presenter.view.hideEmpty();
				presenter.showCustomerInfo(info.jsonObject);
			}
		}
	}
}
