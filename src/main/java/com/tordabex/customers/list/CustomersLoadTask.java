/*
 * Runs one customer request off the main thread, then applies the result to its presenter on the
 * main thread. Before a later page loads, onPreExecute adds a null entry as the loading row.
 * onPostExecute removes that entry, then either replaces the list when refreshing or appends the
 * parsed customers and updates the count. Errors show a toast and the empty state.
 */
package com.tordabex.customers.list;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;

class CustomersLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {

    final CustomerListPresenter owner;

    CustomersLoadTask(CustomerListPresenter customerListPresenter) {
        owner = customerListPresenter;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... params) {
        // A new connection is set up on each run with the current store connection and the first
        // parameter set.
        ServerConnection serverConnection = new ServerConnection();
        serverConnection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
        serverConnection.setParams(params[0]);
        return serverConnection.requestModule();
    }

    @Override
    protected void onCancelled() {
        // If the owner is not active, progress is hidden and the empty state shown; otherwise the
        // owner's active flag is cleared.
        if (!owner.active) {
            owner.view.hideProgress();
            owner.view.showEmpty();
        } else {
            owner.active = false;
        }
    }

    @Override
    protected void onPreExecute() {
        // Refresh reloads skip the progress, empty-state and loading-row steps.
        if (owner.refreshing) {
            return;
        }
        owner.filterableView.stopRefreshing();

        // The full progress indicator is shown only for the first page.
        if (owner.pendingRequests == 1) {
            owner.filterableView.showProgress();
        }
        owner.filterableView.hideEmpty();

        // The null entry becomes the adapter's progress row; it is added only when rows already
        // exist and a later page is loading.
        if (owner.customers.size() > 0 && owner.pendingRequests > 1) {
            owner.customers.add(null);
            owner.filterableView.notifyLoadingRowAdded();
        }
    }

    @Override
    protected void onPostExecute(ErrorInfo errorInfo) {
        owner.filterableView.hideProgress();
        // A null result is treated as an empty list.
        if (errorInfo == null) {
            owner.view.showEmpty();
            return;
        }
        if (errorInfo.hasError()) {
            owner.filterableView.showToastMessage(ConnectionErrorHandler.getInstance().getErrorMessage(errorInfo.errorId));
            // A trailing null is the loading row and is removed so it does not stay on screen
            // after the error.
            if (owner.customers.size() > 0 && owner.customers.get(owner.customers.size() - 1) == null) {
                owner.customers.remove(owner.customers.size() - 1);
                owner.filterableView.notifyLoadingRowRemoved();
            }
            owner.filterableView.showEmpty();
        } else {
            if (owner.refreshing) {
                owner.refreshing = false;
                // The list is cleared first so the larger first-page result replaces it instead of
                // being added to it.
                owner.customers.clear();
                owner.parseCustomers(errorInfo.jsonObject);
            } else {
                // Results are applied only if the task was not cancelled and the fragment is still
                // attached and active.
                if (!isCancelled() && ((CustomersListFragment) owner.filterableView).getActivity() != null && owner.filterableView.isViewActive()) {
                    if (owner.customers.size() > 0 && owner.pendingRequests > 1 && owner.customers.get(owner.customers.size() - 1) == null) {
                        owner.customers.remove(owner.customers.size() - 1);
                        owner.filterableView.notifyLoadingRowRemoved();
                    }

                    owner.view.hideEmpty();
                    owner.parseCustomers(errorInfo.jsonObject);
                    owner.handleCustomersCount(errorInfo.jsonObject);
                }
            }
        }
    }
}
