/*
 * Fetches the product description JSON off the main thread through a server connection built from
 * the app's current store config. Before the request it shows progress and clears the old
 * description cards, and afterwards it hands any non-null result to the presenter.
 */
package com.tordabex.products.details;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;

import org.json.JSONObject;

class DescriptionLoadTask extends AsyncTask<QueryParams, Void, JSONObject> {
    final ProductDetailsPresenter presenter;

    DescriptionLoadTask(ProductDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected JSONObject doInBackground(QueryParams... variables) {
        ServerConnection connection = new ServerConnection();

        connection
                .setStoreConfig(MainApp.getInstance().getCurrentConnection());
        // Only the first params object is read, so execute must be given at least one.
        connection.setParams(variables[0]);

        return connection.requestModule().jsonObject;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        presenter.view.showProgress();

        presenter.productView.clearDescription();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        presenter.view.hideProgress();

        // A null body leaves the description area empty, and progress has already been hidden
        // above, so the screen does not stay busy.
        if (result == null) {
            return;
        }

        presenter.showDescriptions(result);
    }
}
