/*
 * Loads one product from the server off the main thread and drives the screen through the
 * presenter. Before the request it sets the item id, clears cards, description and images, and
 * hides the sections. A null result, an error or a missing body ends in the empty state; otherwise
 * it fills the name, sections and info cards, then starts the description load and image parsing.
 */
package com.tordabex.products.details;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;

class ProductLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
    final ProductDetailsPresenter presenter;

    ProductLoadTask(ProductDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... variables) {
        ServerConnection connection = new ServerConnection();

        connection
                .setStoreConfig(MainApp.getInstance().getCurrentConnection());
        // Only the first params object is sent, so execute must be given at least one.
        connection.setParams(variables[0]);

        return connection.requestModule();
    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute, so progress is hidden and the empty state is shown
        // here instead.
        presenter.view.hideProgress();
        presenter.view.showEmpty();
    }

    @Override
    protected void onPreExecute() {
        // presenter.product must be non-null before execution, since its id is read here.
        presenter.productView.setItemId(String.valueOf(presenter.product.getProduct_id()));

        presenter.productView.clearInfoCards();
        presenter.productView.clearDescription();
        presenter.productView.hideImages();
        presenter.productView.hideGeneralCard();

        presenter.productView.showProgress();
        // Clears the image list that the pager adapter shares, so old images are dropped before
        // new ones are parsed.
        presenter.getImages().clear();
    }

    @Override
    protected void onPostExecute(ErrorInfo errorInfo) {
        presenter.view.hideProgress();

        if (errorInfo == null) {
            presenter.view.showEmpty();
            return;
        }

        // Server errors are turned into a message by error id and shown as a toast before the
        // empty state.
        if (errorInfo.hasError()) {
            presenter.view.showToastMessage(ConnectionErrorHandler
                    .getInstance().getErrorMessage(errorInfo.errorId));
            presenter.view.showEmpty();
            return;
        }

        if (errorInfo.jsonObject == null) {
            presenter.view.showEmpty();
            return;
        }
        presenter.productView.setProductName(errorInfo.jsonObject
                .optString("name"));

        presenter.productView.hideProgress();
        presenter.productView.showImages();
        presenter.productView.showGeneralCard();
        ((ProductDetailsView) presenter.view).showInfoCards(presenter
                .buildInfoFields(errorInfo.jsonObject));

        // Description loading and image parsing happen only on a successful, non-empty response.
        presenter.loadDescription();

        presenter.parseImages(errorInfo.jsonObject);
    }
}
