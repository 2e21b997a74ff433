/*
 * Background request for one page of the product list, steered by the presenter's pendingRequests
 * counter and its shared products list. Before the request runs, the first outstanding request
 * shows the full-screen progress. Later requests append a null placeholder row and tell the
 * fragment so it can draw a footer. When the reply arrives, the placeholder is taken off before
 * anything else. The reply then goes to the presenter, first for the total count and then for the
 * items, unless the task was cancelled or the screen is gone.
 */
package com.tordabex.products.list;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;

/**
 * Runs one product list request off the main thread and feeds the result back to the presenter;
 * pages after the first show a null footer row while loading.
 */
class ProductsLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
    final ProductListPresenter presenter;

    ProductsLoadTask(ProductListPresenter p) {
        presenter = p;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... params) {
        // A fresh connection is made for each call and pointed at the store currently selected in
        // the app; only params[0] is read, so execute must be given at least one QueryParams.
        ServerConnection connection = new ServerConnection();
        connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
        connection.setParams(params[0]);
        connection.setStatsEnabled(true);
        return connection.requestModule();
    }

    @Override
    protected void onPreExecute() {
        // pendingRequests already counts this request, so exactly 1 means a first load with
        // nothing on screen, and the big spinner is used.
        if (1 == presenter.pendingRequests) {
            presenter.filterableView.showProgress();
        }
        presenter.filterableView.hideEmpty();
        // Example: with 20 products shown and pendingRequests at 2, the list grows to 21 entries
        // with a null last entry, which the fragment renders as the loading footer.
        if (presenter.getProducts().size() > 0 && presenter.pendingRequests > 1) {
            presenter.getProducts().add(null);
            ((ProductListFragment) presenter.filterableView).onFooterAdded();
        }
    }

    @Override
    protected void onPostExecute(ErrorInfo info) {
        presenter.filterableView.hideProgress();

        // The footer is removed before the cancellation check, so a cancelled or detached task
        // never leaves the null row in the list.
        int last = presenter.getProducts().size() - 1;
        if (last >= 0 && presenter.getProducts().get(last) == null) {
            presenter.getProducts().remove(last);
            ((ProductListFragment) presenter.filterableView).onFooterRemoved();
        }

        if (isCancelled() || ((ProductListFragment) presenter.filterableView).getActivity() == null || !presenter.filterableView.isViewActive()) {
            return;
        }

        // On failure, products already loaded stay on screen; only an empty list switches to the
        // empty state.
        if (info.hasError()) {
            presenter.view.showToastMessage(
                    ConnectionErrorHandler.getInstance().getErrorMessage(info.errorId));
            if (presenter.getProducts().isEmpty())
                presenter.view.showEmpty();
            return;
        }

        // The count is handled first, so the presenter knows the total before it handles this page
        // of items.
        presenter.handleProductsCount(info.jsonObject);
        presenter.handleResponse(info.jsonObject);
    }
}
