/*
 * Calls the settings screen makes on its data loader: running a stats request, setting the
 * connection to query, and the connection lookup that onCreate starts.
 */
package com.tordabex.app_widget.preferences;

import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.QueryParams;

interface WidgetEditPresenter {
    void setRequest(QueryParams request);
    void setConnection(ConnectionConfig connection);
    void getConnection();
}
