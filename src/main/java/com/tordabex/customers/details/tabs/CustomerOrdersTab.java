/*
 * Fragment tab that lists a customer's orders and loads further pages as the user scrolls.
 * onCreateView wires a RecyclerView to an OrdersAdapter over the shared orders list and attaches
 * OrderPaginationListener. The listener calls loadMoreOrders, which raises page and runs an
 * OrdersLoadTask. The task shows a null loading row, fetches the page in the background, removes
 * the row and passes the response to setData. bindData then appends the parsed orders. The
 * pagination fields are shared with the listener, and resetOrders puts them back to their starting
 * values.
 */
package com.tordabex.customers.details.tabs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.customer.details.CustomerDetailsFragment;
import com.tordabex.customers.list.CustomerModel;
import com.tordabex.infocard.BindableFragment;
import com.tordabex.orders.OrderModel;
import com.tordabex.orders.list.OrdersAdapter;
import com.tordabex.util.ConnectionErrorHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CustomerOrdersTab extends BindableFragment {

    private CustomerModel customer;
    /**
     * Backing list handed to the adapter; bindData appends each page to it.
     */
    ArrayList<OrderModel> orders;
    /**
     * Last page requested; the first page arrives through bindData, so a scroll-triggered load
     * asks for page 2.
     */
    int page = 1;
    /**
     * Item count seen when the previous load finished; the listener compares it with the current
     * count to tell when a new page has arrived.
     */
    int lastTotal = 0;
    /**
     * Set while a page is on its way; it starts true so nothing is requested until the first items
     * appear.
     */
    boolean loading = true;
    /**
     * A further load starts once the user is within this many rows of the end.
     */
    int visibleThreshold = 5;
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    OrdersAdapter ordersAdapter;
    LinearLayoutManager layoutManager;
    OrdersLoadTask ordersTask;
    /**
     * Total number of orders reported by the server; scrolling stops asking for more once the list
     * holds this many.
     */
    int totalOrdersCount;

    /**
     * Puts pagination back to its start so the next customer begins at page 1 with no remembered
     * item count.
     */
    public void resetOrders() {
        page = 1;
        loading = true;
        lastTotal = 0;
        if (ordersAdapter != null) {
            ordersAdapter.clearOrders();
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void loadMoreOrders() {

        // Without a current store connection no request can be built, so an error is shown and the
        // page counter is left unchanged.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            ConnectionErrorHandler errorHandler = new ConnectionErrorHandler(context, activity);
            errorHandler.showError(1555561);
            return;
        }

        // while a later page is still loading, skip the request
        if (ordersTask != null && ordersTask.getStatus() != AsyncTask.Status.FINISHED && page > 1) {
            // Skipping here keeps the page counter from running ahead while a request is still
            // pending.
            return;
        }

        // Incremented before the request, so the first call asks for page 2; a failed request
        // takes it back.
        page = page + 1;

        QueryParams queryParams = new QueryParams();
        queryParams.put("call_function", "get_customers_info");
        queryParams.put("user_id", customer.getId_customer());
        // Pages are 25 orders long, so page 3 covers orders 51 to 75.
        queryParams.put("show", String.valueOf(25));
        queryParams.put("page", String.valueOf(page));
        // Asks the server for the order items only, for this page.
        queryParams.put("only_items", "1");

        // A new task is made for each request because an AsyncTask can be executed only once.
        ordersTask = new OrdersLoadTask();
        ordersTask.execute(queryParams);


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof CustomerDetailsFragment) {
            ((CustomerDetailsFragment) getParentFragment()).ordersTab = this;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_tab_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        orders = new ArrayList<>();
        // The adapter gets the same list that bindData appends to.
        ordersAdapter = new OrdersAdapter(activity, orders, true);
        recyclerView.setAdapter(ordersAdapter);

        // The listener reads and writes this tab's pagination fields as the user scrolls.
        recyclerView.addOnScrollListener(new OrderPaginationListener(this));
        return view;
    }

    @Override
    protected void bindData(Object data) {
        // Each call appends to orders instead of replacing them, so successive pages build one
        // growing list.
        JSONArray customerOrders = null;
        JSONObject respObj = (JSONObject) data;
        if (respObj.has("customer_orders")) {
            try {
                customerOrders = ((JSONObject) data).getJSONArray("customer_orders");
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        // optInt gives 0 when the count is missing, and then the listener stops asking for more
        // pages.
        totalOrdersCount = respObj.optInt("c_orders_count");
        if (customerOrders == null) {
            setStatusVisible(true);
        } else {
            String customerName = "";

            try {
                JSONObject userInfoObj = ((JSONObject) data).getJSONObject("user_info");
                // The name is copied onto every order; if user_info is missing or incomplete, each
                // order gets an empty name.
                customerName = userInfoObj.getString("firstname") + " " + userInfoObj.getString("lastname");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (customerOrders != null && customerOrders.length() > 0) {
                setStatusVisible(false);

                Gson jsonMapper = new Gson();

                for (int i = 0; i < customerOrders.length(); i++) {
                    String str = null;
                    try {
                        str = customerOrders.getJSONObject(i).toString();
                        JSONObject orderJsonObj = new JSONObject(str);
                        // Gson maps each order object onto OrderModel; an entry that cannot be
                        // read as an object is logged and skipped.
                        OrderModel orderModel = jsonMapper.fromJson(orderJsonObj.toString(), OrderModel.class);
                        orderModel.setCustomer(customerName);
                        orders.add(orderModel);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }

                // The adapter is refreshed once, after all orders of this page have been added.
                if (orders != null) {
                    ordersAdapter.setOrders(orders);
                }
            } else {
                //no items
                setStatusVisible(true);
            }

        }
    }

    /**
     * Fetches one page off the main thread and shows a footer row while it runs.
     */
    private class OrdersLoadTask extends AsyncTask<QueryParams, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            // A null entry is added as the loading row, but only when some orders are already
            // shown and a later page is being fetched.
            if (orders.size() > 0 && page > 1) {
                orders.add(null);
                ordersAdapter.notifyItemInserted(orders.size() - 1);
            }
        }

        @Override
        protected JSONObject doInBackground(QueryParams... params) {
            JSONObject responseAnalyticsData;
            ServerConnection connection = new ServerConnection();
            connection.setActivity(activity);
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(params[0]);
            connection.setStatsEnabled(true);
            // Runs on a background thread; the response may be null, which onPostExecute treats as
            // a failed request.
            responseAnalyticsData = connection.requestModule().jsonObject;
            return responseAnalyticsData;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The loading row is removed before any new data is added, so it never sits between
            // old and new orders; after the removal, orders.size() is the index the row had.
            if (orders.size() > 0 && page > 1) {
                if (orders.get(orders.size() - 1) == null) {
                    orders.remove(orders.size() - 1);
                    ordersAdapter.notifyItemRemoved(orders.size());
                }
            }

            // A failed request takes the page counter back, so the next scroll asks for the same
            // page again; for example, page 3 fails and goes back to 2.
            if (result == null && page > 1) {
                page--;
            }

            // Once the fragment is detached, the response is dropped instead of being bound to
            // views that no longer exist.
            if (getActivity() != null) {
                if (result != null) {
                    setData(result);
                }
            }


        }
    }

    public void setCustomer(CustomerModel customer) {
        this.customer = customer;
    }

    /**
     * Only passes the order on to the adapter's status update, and only when the adapter exists
     * and already holds rows.
     */
    public void addOrder(OrderModel orderModel) {
        if (ordersAdapter != null) {
            if (ordersAdapter.getItemCount() > 0) {
                ordersAdapter.updateOrderStatus(orderModel);
            }
        }
    }
}
