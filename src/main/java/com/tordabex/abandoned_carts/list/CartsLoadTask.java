/*
 * Runs one page request off the main thread and applies the result on the main thread. Before the
 * request it shows full-screen progress for page 1, or appends a null loading row for later pages
 * when carts are already shown. Afterwards it removes that row. It then either shows the empty
 * state, with a toast for server errors, or hands the JSON to updateSummary and
 * addCartsFromResponse.
 */
package com.tordabex.abandoned_carts.list;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;

class CartsLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {

    private final CartListPresenter presenter;

    CartsLoadTask(CartListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... params) {
        // Creates a new connection for each request, configured with the current store connection.
        ServerConnection connection = new ServerConnection();
        connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
        connection.setParams(params[0]);
        return connection.requestModule();
    }

    @Override
    protected void onCancelled() {
        // When the presenter's active flag is set, a cancel only clears the flag; otherwise the
        // view drops its progress and shows the empty state.
        if (!presenter.active) {
            presenter.view.hideProgress();
            presenter.view.showEmpty();
        } else
            presenter.active = false;
    }

    @Override
    protected void onPreExecute() {
        presenter.filterableView.stopRefreshing();
        if (presenter.pendingRequests == 1)
            presenter.filterableView.showProgress();
        presenter.filterableView.hideEmpty();
        // A loading row is added only when carts are already listed and this is not the first
        // page.
        if (presenter.carts.size() > 0 && presenter.pendingRequests > 1) {
            // a null entry shows the loading row at the end of the list
            presenter.carts.add(null);
            presenter.filterableView.notifyLoadingRowAdded();
        }
    }

    @Override
    protected void onPostExecute(ErrorInfo result) {
        presenter.filterableView.hideProgress();

        // A null result, an error and a response without JSON remove the loading row and end in the
        // empty state; no carts are added.
        if (result == null || result.hasError() || result.jsonObject == null)
            removeLoadingRow();
        if (result == null)
            presenter.view.showEmpty();
        else if (result.hasError()) {
            presenter.view.showToastMessage(ConnectionErrorHandler.getInstance().getErrorMessage(result.errorId));
            presenter.view.showEmpty();
        } else if (result.jsonObject == null)
            presenter.view.showEmpty();
        else if (!isCancelled() && ((CartListFragment)presenter.filterableView).getActivity() != null && presenter.filterableView.isViewActive()) {
            // Removes the loading row before new carts are appended, so they follow the last real
            // cart.
            removeLoadingRow();
            presenter.view.hideEmpty();
            presenter.updateSummary(result.jsonObject);
            presenter.addCartsFromResponse(result.jsonObject);
        }
    }

    private void removeLoadingRow() {
        // Removes the last entry only if it is null. Calling this again, or when there is no
        // loading row, does nothing.
        int last = presenter.carts.size() - 1;
        if (last >= 0 && presenter.carts.get(last) == null) {
            presenter.carts.remove(last);
            presenter.filterableView.notifyLoadingRowRemoved();
        }
    }
}
