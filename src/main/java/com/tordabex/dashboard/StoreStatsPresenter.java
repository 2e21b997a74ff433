/*
 * Loads store-wide statistics for the dashboard and turns the reply into view data. fetchPage
 * first adjusts the current connection's customer settings, then builds a get_store_stats request
 * from the date filter, date bounds, customer flag and order statuses, and hands it to a
 * DashboardLoadTask after cancelling any load still running. parseSummary and parseOrderStatuses
 * convert parts of the JSON reply into InfoCard items and OrderStatusTotalModel objects, and
 * resetView puts placeholder totals on a StoreStatsView.
 */
package com.tordabex.dashboard;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.google.gson.Gson;

import com.Magento.MobileAssistant.R;
import com.tordabex.InfoCard;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.base2.FilterableView;
import com.tordabex.connection.QueryParams;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreStatsPresenter extends FilterablePresenter {

    StoreStatsPresenter(FilterableView view) {
        super(view);
    }

    @Override
    public void fetchPage() {
        // When no statuses were ever chosen ("-1") and "only customers with orders" is off, reset
        // the connection to defaults once and tell the user.
        if (MainApp.getInstance().getCurrentConnection().orderStatuses.equals("-1") &&
                MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 0) {
            // Moving orderStatuses away from "-1" keeps this reset from firing again on later
            // fetches.
            MainApp.getInstance().getCurrentConnection().orderStatuses = "";
            MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers = 1;
            MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders = 1;
            filterableView.showSnackbar(MainApp.getInstance().getResources().getString(R.string.the_default_value_is_set));
        }
        // The flags are read after the possible reset, so in that case both become true.
        showWithoutOrders = MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 1;
        showNotRegistered = MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers == 1;

        // Only a task that is still running is cancelled; the field is then overwritten by the new
        // task below, so cancelTask always acts on the latest load.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        final QueryParams params = new QueryParams();
        params.put("call_function", "get_store_stats");
        // Map the selected date filter to the server's period code
        int dr = -1;
        // Only indices 3 and 5 to 10 have codes. For example, index 3 sends custom_period "2" and
        // index 9 sends "7", while any other index, such as 4, leaves dr at -1, so no
        // custom_period is sent.
        switch (dateFilterIndex) {
            case 7:
                dr = 8;
                break;
            case 3:
                dr = 2;
                break;
            case 5:
                dr = 3;
                break;
            case 6:
                dr = 4;
                break;
            case 8:
                dr = 5;
                break;
            case 9:
                dr = 7;
                break;
            case 10:
                dr = 6;
                break;
        }
        if (dr > -1) {
            params.put("custom_period", "" + dr);
        }
        // The same dateFrom and dateTo bound both the summary stats and the graph.
        params.put("stats_from", dateFrom);
        params.put("stats_to", dateTo);
        params.put("graph_from", dateFrom);
        params.put("graph_to", dateTo);
        // Sends "1" when only customers with orders should be counted, "0" otherwise.
        params.put("cust_with_orders", showWithoutOrders ? "1" : "0");
        // The status filter is remembered in lastSearch and sent as stored, including when it is
        // an empty string.
        lastSearch = MainApp.getInstance().getCurrentConnection().orderStatuses;
        if (ModuleVersionChecker.getInstance().meetsMinVersion(5011) || (lastSearch == null || lastSearch.isEmpty())) {
            params.put("statuses",lastSearch);
        } else {
            params.put("statuses", lastSearch);
        }
        // A new task is built for each fetch, since an AsyncTask can be executed only once.
        task = new DashboardLoadTask(this);
        task.execute(params);
    }

    /**
     * Builds up to five cards. The first three are averages labelled by group_by: "month", "week",
     * or day for any other or missing value. Then come average value per customer and returning
     * customers, and each card is added only when its key is present.
     */
    final ArrayList<InfoCard> parseSummary(final JSONObject obj) {
        final ArrayList<InfoCard> items = new ArrayList<>();
        // Requires filterableView to be a DashboardFragment; any other view fails with ClassCastException.
        Resources res = ((DashboardFragment) filterableView).getResources();
        // A JSONException stops parsing at that point, logs it, and returns the cards gathered so
        // far.
        try {
            String group_by = "";
            if (obj.has("group_by")) {
                group_by = obj.getString("group_by");
            }
            // Example: group_by "week" with avg_orders and return_customers present yields two
            // cards, the weekly orders average and the returning-customers count.
            if (group_by.equals("month")) {
                if (obj.has("avg_sum_orders")) {
                    items.add(new InfoCard(res.getString(R.string.avg_order_value_month), obj.getString("avg_sum_orders"), true));
                }
                if (obj.has("avg_orders")) {
                    items.add(new InfoCard(res.getString(R.string.avg_orders_month), obj.getString("avg_orders")));
                }
                if (obj.has("avg_customers")) {
                    items.add(new InfoCard(res.getString(R.string.avg_customers_month), obj.getString("avg_customers")));
                }
            } else if (group_by.equals("week")) {
                if (obj.has("avg_sum_orders")) {
                    items.add(new InfoCard(res.getString(R.string.avg_order_value_week), obj.getString("avg_sum_orders"), true));
                }
                if (obj.has("avg_orders")) {
                    items.add(new InfoCard(res.getString(R.string.avg_orders_week), obj.getString("avg_orders")));
                }
                if (obj.has("avg_customers")) {
                    items.add(new InfoCard(res.getString(R.string.avg_customers_week), obj.getString("avg_customers")));
                }
            } else  {
                if (obj.has("avg_sum_orders")) {
                    items.add(new InfoCard(res.getString(R.string.avg_order_value_day), obj.getString("avg_sum_orders"), true));
                }
                if (obj.has("avg_orders")) {
                    items.add(new InfoCard(res.getString(R.string.avg_orders_day), obj.getString("avg_orders")));
                }
                if (obj.has("avg_customers")) {
                    items.add(new InfoCard(res.getString(R.string.avg_customers_day), obj.getString("avg_customers")));
                }
            }
            if (obj.has("avg_cust_order")) {
                items.add(new InfoCard(res.getString(R.string.avg_order_value_customer), obj.getString("avg_cust_order"), true));
            }
            if (obj.has("return_customers")) {
                items.add(new InfoCard(res.getString(R.string.quantity_of_returning_customers), obj.getString("return_customers"), false));
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
        return items;
    }

    /**
     * Shows placeholders and the empty state; filterableView must implement StoreStatsView.
     */
    @Override
    public void resetView() {
        ((StoreStatsView)filterableView).setTotalRevenue("-.--");
        ((StoreStatsView)filterableView).setTotalOrders("-");
        ((StoreStatsView)filterableView).setTotalCustomers("-");
        ((StoreStatsView)filterableView).setTotalProducts("-");
        ((StoreStatsView)filterableView).clearCharts();
        ((StoreStatsView)filterableView).showEmptyState();
        ((StoreStatsView) filterableView).hideLoading2();
    }

    /**
     * Each array element is mapped by Gson to an OrderStatusTotalModel. An element that is not a
     * JSON object is logged and skipped while the rest are still parsed, so the list may be
     * shorter than the array.
     */
    List<OrderStatusTotalModel> parseOrderStatuses(final JSONArray jarray) {
        Gson mapper = new Gson();
        List<OrderStatusTotalModel> statusTotals = new ArrayList<>();
        for (int i = 0; i < jarray.length(); i++) {
            try {
                JSONObject curStr = jarray.getJSONObject(i);
                OrderStatusTotalModel orderStatusTotalModel = mapper.fromJson(curStr.toString(), OrderStatusTotalModel.class);
                statusTotals.add(orderStatusTotalModel);
            } catch (JSONException ex) {
                Timber.e(ex);
            }
        }
        return statusTotals;
    }


}
