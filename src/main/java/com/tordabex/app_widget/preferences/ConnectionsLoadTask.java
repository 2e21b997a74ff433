/*
 * Builds the connection choices for the widget settings screen off the UI thread: a placeholder
 * entry followed by every stored connection, each wrapped as a StatusItem of id and name. The view
 * shows a loading state around the work and then receives the array, or closes with a toast if the
 * array is empty.
 */
package com.tordabex.app_widget.preferences;

import android.content.Context;
import android.os.AsyncTask;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ConnectionEntry;
import com.tordabex.widgets.StatusItem;

import java.util.ArrayList;

class ConnectionsLoadTask extends AsyncTask<Void, Void, StatusItem[]> {
    final WidgetDataLoader presenter;

    ConnectionsLoadTask(WidgetDataLoader presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    protected StatusItem[] doInBackground(Void... voidd) {
        ArrayList<ConnectionEntry> arrStoresList = new ArrayList<>();
        // The placeholder has id 0 and sits at index 0, the entry selected when no saved
        // connection applies; the view must be a Context to resolve its text.
        arrStoresList.add(new ConnectionEntry(0, ((Context) presenter.view).getString(R.string.widget_spinner_msg_no_connection_selected), ""));
        arrStoresList.addAll(presenter.store.getStoreList());

        int counter = arrStoresList.size();
        StatusItem[] connections = new StatusItem[counter];

        for (int i = 0; i < counter; i++) {
            connections[i] = new StatusItem(arrStoresList.get(i).getId(), arrStoresList.get(i).getName());
        }
        return connections;
    }

    @Override
    protected void onPreExecute() {
        presenter.view.setLoading(true);
    }

    @Override
    protected void onPostExecute(StatusItem[] connections) {
        super.onPostExecute(connections);
        presenter.view.setLoading(false);
        if (connections.length == 0) {
            presenter.view.showToast(R.string.wg_err_no_connection);
            presenter.view.close();
        } else {
            presenter.view.showConnections(connections);
        }
    }
}
