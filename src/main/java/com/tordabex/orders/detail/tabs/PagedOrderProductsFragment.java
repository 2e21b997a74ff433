/*
 * Product tab that loads an order's items in pages of 25 as the user scrolls.
 * LoadMoreScrollListener reads and writes the paging fields here and calls loadNextPage, which
 * raises page and starts a PageLoadTask. The task shows a null placeholder row while it runs, then
 * passes order_products from the response to setData. Page 1 is not requested here, so the first
 * call asks for page 2, and resetPaging returns to that starting state.
 */
package com.tordabex.orders.detail.tabs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.orders.OrderModel;
import com.tordabex.orders.detail.OrderDetailsFragment;
import com.tordabex.products.ProductModel;
import com.tordabex.products.list.ProductListAdapter;
import com.tordabex.util.ConnectionErrorHandler;

import timber.log.Timber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagedOrderProductsFragment extends BaseOrderTabFragment {

    private ProductListAdapter adapter;
    int visibleCount;
    int totalCount;
    int firstVisible;
    /**
     * Number of the last page requested; it starts at 1 so the first scroll-triggered call fetches
     * page 2.
     */
    int page = 1;
    int previousTotal=0;
    /**
     * True while a page is awaited; because it starts true with previousTotal 0, the first
     * downward scroll that sees any items clears it.
     */
    boolean loading = true;

    /**
     * Pages load once the last visible row is within about this many rows of the end.
     */
    int visibleThreshold = 5;

    @Override
    protected void bindProducts() {
        if (adapter == null) {
            adapter = new ProductListAdapter(activity, products, true);
        } else {
            adapter.appendItems(products);
        }
    }

    /**
     * Resets paging and clears the adapter items
     */
    public void resetPaging() {
        page = 1;
        loading = true;
        previousTotal = 0;
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    public void loadNextPage() {

        if (MainApp.getInstance().getCurrentConnection() == null) {
            new ConnectionErrorHandler(context, activity).showError(1555561);
            return;
        }

        // The first paged call runs even if a task is still pending; after that, calls are dropped
        // until the previous one has finished.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED && page > 1) {
            // task already running, new call not allowed
            return;
        }
        // The page number goes up before the request and goes back down if the request fails.
        page++;

        OrderModel order_ = this.order;

        QueryParams params = new QueryParams();
        params.put("call_function", "get_orders_info");
        params.put("order_id", order.getId_order());
        params.put("show", String.valueOf(25));
        params.put("page", String.valueOf(page));

        // Thumbnails are left out unless the connection has showProductThumb set to 1.
        if (MainApp.getInstance().getCurrentConnection().showProductThumb != 1) {
            params.put("without_thumbnails", "1");
        }

        params.put("only_items", "1");

        loadTask = new PageLoadTask();
        loadTask.execute(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParentFragment() instanceof OrderDetailsFragment) {
            ((OrderDetailsFragment)getParentFragment()).productsPage = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        adapter = new ProductListAdapter(activity, products, true);
        adapter.setShowTotal(true);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));

        return v;
    }

    public void onOrderLoaded(JSONObject orderInfo) {
        if (orderInfo.has("order_products")) {
            try {
                JSONArray array = orderInfo.getJSONArray("order_products");
                if (array.length() > 0) {
                    // Empty pages are ignored, so the tab keeps what it already shows.
                    setData(array);
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    }

    private class PageLoadTask extends AsyncTask<QueryParams, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(QueryParams... params) {
            ServerConnection manager = new ServerConnection();
            manager.setActivity(activity);
            manager.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            manager.setParams(params[0]);
            manager.setStatsEnabled(true);
            ErrorInfo result = manager.requestModule();

            // The connection returned with the result replaces the app's current connection.
            MainApp.getInstance().setCurrentConnection(result.connection);

            return result.jsonObject;
        }

        @Override
        protected void onPreExecute() {
            // Adds a null row as the loading indicator, but only when there are already products
            // and this is a later page.
            if (products.size() > 0 && page > 1) {
                products.add(null);
                adapter.notifyItemInserted(products.size() - 1);
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // removes the loading placeholder added in onPreExecute for pages above 1
            if(products.size()>0 && page>1) {
                if (products.get(products.size() - 1) == null) {
                    products.remove(products.size() - 1);
                    // After the placeholder is removed, the size equals its former index: 26
                    // entries become 25, and row 25 is reported removed.
                    adapter.notifyItemRemoved(products.size());
                }
            }

            Timber.d("OrdersListFragment - result: " + result, new Object[0]);

            // A failed page is given back, so the next scroll asks for the same page again.
            if (result == null && page > 1) {
                page--;
            }

            // Stops if the fragment was detached while the request ran.
            if (getActivity() == null) return;

            if (result != null) {
                onOrderLoaded(result);
                Timber.d("result: " + result, new Object[0]);
            }
        }
    }

    private PageLoadTask loadTask;
}
