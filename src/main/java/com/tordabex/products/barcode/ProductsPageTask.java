/*
 * Runs one search request in the background with the current store connection and returns its
 * ErrorInfo. Before the request it shows progress for the first page, or adds a null loading row
 * for a later page. Afterwards it removes that row, then either reports the error or passes the
 * reply to the presenter.
 */
package com.tordabex.products.barcode;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;

class ProductsPageTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
    final BarcodeSearchPresenter presenter;

    ProductsPageTask(BarcodeSearchPresenter p) {
        presenter = p;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... params) {
        ServerConnection connection = new ServerConnection();
        connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
        connection.setParams(params[0]);
        connection.setStatsEnabled(true);
        return connection.requestModule();
    }

    @Override
    protected void onPreExecute() {
        presenter.filterableView.stopRefreshing();
        // fetchPage has already raised pendingRequests, so 1 means this is the first page.
        if (1 == presenter.pendingRequests) {
            presenter.filterableView.showProgress();
        }
        presenter.filterableView.hideEmpty();
        // The null entry stands for the loading row, and it is added only when items are already
        // listed and this is not the first page.
        if (presenter.products.size() > 0 && presenter.pendingRequests > 1) {
            presenter.products.add(null);
            presenter.filterableView.notifyLoadingRowAdded();
        }
    }

    @Override
    protected void onPostExecute(ErrorInfo info) {
        presenter.filterableView.hideProgress();

        // Errors remove the placeholder row, show a message and the empty state, then return.
        if (info.hasError()) {
            if (presenter.products.size() > 0 && presenter.pendingRequests > 1
                    && null == presenter.products.get(presenter.products.size() - 1)) {
                presenter.products.remove(presenter.products.size() - 1);
                presenter.filterableView.notifyLoadingRowRemoved();
            }
            presenter.view.showToastMessage(
                    ConnectionErrorHandler.getInstance()
                            .getErrorMessage(info.errorId));
            presenter.view.showEmpty();
            return;
        }

        // The cast assumes the presenter's view is a BarcodeProductsFragment; results are dropped
        // once the fragment has no activity or its view is inactive.
        if (isCancelled() || ((BarcodeProductsFragment) presenter.filterableView).getActivity() == null || !presenter.filterableView.isViewActive()) {
            return;
        }

        if (presenter.products.size() > 0 && presenter.pendingRequests > 1) {
            if (null == presenter.products.get(presenter.products.size() - 1)) {
                presenter.products.remove(presenter.products.size() - 1);
                presenter.filterableView.notifyLoadingRowRemoved();
            }
        }
        // The count is set before the items are merged, so the total is already updated when the
        // list refreshes.
        presenter.handleProductsCount(info.jsonObject);
        presenter.handleResponse(info.jsonObject);
    }
}
