/*
 * Loads the dashboard module data for the current store connection off the UI thread and hands the
 * result to the presenter's views. onPreExecute shows loading and resets the view, and
 * doInBackground sends one request built from the first QueryParams. onPostExecute hides loading,
 * then either shows an error toast or fills the status cards, summary cards, module version, four
 * totals and chart from the response JSON. It casts owner.filterableView to StoreStatsView, so
 * that view must implement it.
 */
package com.tordabex.dashboard;

import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.util.ConnectionErrorHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DashboardLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {

    /**
     * The presenter provides both views and the parsing helpers used in onPostExecute.
     */
    final StoreStatsPresenter owner;

    DashboardLoadTask(StoreStatsPresenter owner) {
        this.owner = owner;
    }

    @Override
    protected ErrorInfo doInBackground(QueryParams... params) {
        ServerConnection connection = new ServerConnection();
        connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
        // Only the first argument is used, so execute must be given at least one QueryParams.
        connection.setParams(params[0]);

        return connection.requestModule();
    }

    @Override
    protected void onCancelled() {
        owner.view.hideProgress();
        owner.view.showEmpty();
    }

    @Override
    protected void onPreExecute() {
        owner.filterableView.showLoading();
        owner.resetView();
    }

    @Override
    protected void onPostExecute(ErrorInfo result) {
        // Loading is hidden before any check, so the indicator is cleared on every completed
        // outcome, including null and error results.
        owner.filterableView.hideLoading();

        if (result == null) {
            return;
        }
        // The error id is turned into a message and shown as a toast; no view content is updated
        // afterwards.
        if (result.hasError()) {
            String errorMessage = ConnectionErrorHandler.getInstance().getErrorMessage(result.errorId);
            owner.view.showToastMessage(errorMessage);
            return;
        }

        if (result.jsonObject == null) {
            return;
        }
        // Status cards, summary cards and module version share one try: if order_status_stats is
        // missing, the later two are skipped too, but the totals and chart below still run.
        try {
            JSONArray statusTotals = result.jsonObject.getJSONArray("order_status_stats");
            ((StoreStatsView)owner.filterableView).showOrderStatuses(owner.parseOrderStatuses(statusTotals));
            ModuleVersionChecker versionChecker = ModuleVersionChecker.getInstance();
            JSONObject average = result.jsonObject.getJSONObject("data_graphs").getJSONObject("average");
            ((StoreStatsView)owner.filterableView).showSummaryItems(owner.parseSummary(average));
            // A response without module_version passes an empty string to the version checker.
            versionChecker.updateModuleVersion(result.jsonObject.has("module_version") ?
                    result.jsonObject.getString("module_version") : "");
        } catch (JSONException error) {
            timber.log.Timber.e(error);
        }
        ((StoreStatsView)owner.filterableView).setTotalRevenue(result.jsonObject.optString("total_sales"));
        ((StoreStatsView)owner.filterableView).setTotalOrders(result.jsonObject.optString("count_orders"));
        ((StoreStatsView)owner.filterableView).setTotalCustomers(result.jsonObject.optString("count_customers"));
        ((StoreStatsView)owner.filterableView).setTotalProducts(result.jsonObject.optString("count_products"));

        // The totals above use optString, which does not throw for missing keys; the chart has its
        // own try, so a missing data_graphs skips only the chart.
        try {
            ((StoreStatsView)owner.filterableView).showStats(result.jsonObject.getJSONObject("data_graphs"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
