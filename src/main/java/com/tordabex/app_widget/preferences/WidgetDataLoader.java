/*
 * Presenter behind the widget edit screen that starts its background tasks on the thread pool, so
 * a connection load and a stats load can run side by side. Its package-visible fields are read
 * directly by StatsLoadTask. That task takes the config stored by setConnection and the ids given
 * to the constructor when it builds requests and names its cache file.
 */
package com.tordabex.app_widget.preferences;

import android.content.Context;
import android.os.AsyncTask;

import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.QueryParams;
import com.tordabex.database.StoreDao;

/**
 * Concrete implementation.
 */

class WidgetDataLoader implements WidgetEditPresenter{

    WidgetEditView view;

    //widget parameters
    int widgetId;
    int connectionId;
    ConnectionConfig connection;

    //database access object
    StoreDao store;

    WidgetDataLoader(WidgetEditView view, int widgetId, int connectionId) {
        this.view = view;
        store = new StoreDao((Context) this.view);
        store.close();

        this.widgetId = widgetId;
        this.connectionId = connectionId;
    }

    @Override
    public void getConnection() {
        new ConnectionsLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setRequest(QueryParams params) {
        new StatsLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void setConnection(ConnectionConfig connection) {
        this.connection = connection;
    }
}
