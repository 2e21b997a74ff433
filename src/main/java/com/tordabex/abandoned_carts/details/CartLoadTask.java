/*
 * Loads one cart's details in the background and drives the presenter's view through the result.
 * onPreExecute resets the view and shows progress, doInBackground queries the server with the
 * current store connection, and onPostExecute either shows the empty state or hands the returned
 * JSON to the presenter to parse and bind.
 */
package com.tordabex.abandoned_carts.details;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;

class CartLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {

    final CartDetailsPresenter owner;

    CartLoadTask(CartDetailsPresenter owner) {
        this.owner = owner;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... items) {
        ServerConnection connection = new ServerConnection();

        connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
        // Only the first QueryParams argument is used; any further ones are ignored.
        connection.setParams(items[0]);

        return connection.requestModule();
    }

    @Override
    protected void onCancelled() {
        owner.view.hideProgress();
        owner.view.showEmpty();
    }

    @Override
    protected void onPreExecute() {
        owner.resetView();

        owner.view.showProgress();
    }

    @Override
    protected void onPostExecute(ErrorInfo error) {
        owner.view.hideProgress();

        // A null result, a reported error (shown as a toast first) and a response without JSON all
        // end in the empty state.
        if (error == null) {
            owner.view.showEmpty();
        } else if (error.hasError()) {
            owner.view.showToastMessage(ConnectionErrorHandler.getInstance().getErrorMessage(error.errorId));
            owner.view.showEmpty();
        } else if (error.jsonObject == null) {
            owner.view.showEmpty();
        } else {
            owner.view.hideEmpty();

            // The cart info is parsed and bound before its products are parsed.
            owner.parseCartInfo(error.jsonObject);
            owner.bindCart();
            owner.parseCartProducts(error.jsonObject);
        }
    }
}
