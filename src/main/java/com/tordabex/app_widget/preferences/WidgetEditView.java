/*
 * Callbacks through which the data loader drives the settings screen: closing it, filling the
 * connection spinner, showing stats, errors or toasts, and toggling the two loading indicators.
 */
package com.tordabex.app_widget.preferences;

import com.tordabex.widgets.StatusItem;

interface WidgetEditView {
    void close();
    void showConnections(StatusItem[] connections);
    void setRefreshing(boolean active);
    void showStats(String ordersCount, String customersCount, String totalSales);
    void showStatusMessage(int resourceId);
    void showToast(int stringId);
    void setLoading(boolean loading);
}
