/*
 * Holds the order shown on the details screen and drives its loading. setOrder decides whether to
 * fetch, and loadData cancels any running request and starts an OrderLoadTask. That task writes
 * its results back into this presenter's fields and fragment. onOrderUpdated sets refreshRequested
 * before loading so that the task updates only the status. The view passed in is also kept as
 * detailsFragment, so it must be an OrderDetailsFragment.
 */
package com.tordabex.orders.detail;

import android.graphics.Color;
import android.os.AsyncTask;

import com.tordabex.MainApp;
import com.tordabex.base.detail.DetailPresenter;
import com.tordabex.base.detail.DetailView;
import com.tordabex.connection.QueryParams;
import com.tordabex.orders.OrderModel;
import com.tordabex.query.QueryOptions;
import com.tordabex.util.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderPresenter extends DetailPresenter {

    OrderDetailsFragment detailsFragment;
    OrderModel order;
    JSONArray actions;
    /**
     * Set by onOrderUpdated and read by OrderLoadTask, which skips the full rebuild and clears the
     * flag.
     */
    boolean refreshRequested;
    private boolean pdfInvoice;

    OrderPresenter(DetailView view) {
        super(view);
        this.detailsFragment = (OrderDetailsFragment) view;
    }

    @Override
    public void resetView() {

        // Fills the header from the model already held, so it shows before the request returns.
        detailsFragment.setTotalText(order.getTotal_paid());
        detailsFragment.setDateText(order.getDate_add());
        detailsFragment.setTitleText(order.getCustomer());
        detailsFragment.setIdText(order.getId_order());

        detailsFragment.hideEditStatus();
        detailsFragment.refreshProductsPage();
        detailsFragment.refreshTrackingPage();
        detailsFragment.refreshInfoPage();
        detailsFragment.refreshHistoryPage();
    }

    @Override
    public void loadData() {
        // Only one load runs at a time, because a newer request replaces a running one.
        if (this.task != null && this.task.getStatus() == AsyncTask.Status.RUNNING) {
            this.task.cancel(true);
        }

        if (MainApp.getInstance().getCurrentConnection() == null) return;
        // Remembers which connection the data came from; setOrder compares it to decide whether to
        // reload the same order.
        this.periodIndex = MainApp.getInstance().getCurrentConnection().connectionId;

        QueryParams params = new QueryParams();
        params.put("call_function", "get_orders_info");
        params.put("order_id", order.getId_order());
        params.put("show", String.valueOf(25));
        params.put("page", "1");

        this.task = new OrderLoadTask(this);
        this.task.execute(params);
    }

    public void applyStatusColor() {
        int statusColor = AppHelper.getColor(order.getStatus_code(), Color.BLACK);
        detailsFragment.showStatusDialog(order.getOrd_status(), statusColor);
    }

    final void applyInvoiceFlag(JSONObject info) {
        // A missing key gives an empty string, so the flag is true only for the exact value "1".
        pdfInvoice = info.optString("pdf_invoice").equals("1");
        if (view instanceof OrderDetailsCallbacks) {
            ((OrderDetailsCallbacks)view).invalidateMenu();
        }
    }

    public JSONArray getActions() {
        return actions;
    }

    public boolean isPdfInvoice() {
        return pdfInvoice;
    }

    public void setOrder(OrderModel newOrder) {
        OrderModel oldOrder = this.order;
        this.order = newOrder;

        // The first call has no old order, so it always takes the load branch.
        if (oldOrder != null && oldOrder.getOrderId() == newOrder.getOrderId()) {
            // same order: reload only if the period was changed
            if(MainApp.getInstance().getCurrentConnection() != null
                    && this.periodIndex != MainApp.getInstance().getCurrentConnection().connectionId) {
                loadData();
            }
        } else {
            // when the order changed, always load the data for that order
            loadData();
        }
    }

    public void onOrderUpdated(QueryOptions options) {
        // Updates for other orders are ignored.
        if (options.orderId.equals(order.getId_order())) {
            refreshRequested = true;
            loadData();
        }
    }

    /**
     * This changes only the model.
     */
    public void updateStatus(final String status_name, final String status_code) {
        order.setStatus_code(status_code);
        order.setOrd_status(status_name);
    }
}
