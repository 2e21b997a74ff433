/*
 * Loads abandoned carts page by page into one list that the adapter displays directly. fetchPage
 * builds the request from the inherited date range, search text and sort order, numbers the page
 * from pendingRequests and starts a CartsLoadTask. The task then feeds the parsed response to
 * updateSummary and addCartsFromResponse. A null entry in the list marks the loading row, which
 * the task adds and removes.
 */
package com.tordabex.abandoned_carts.list;

import android.content.res.Resources;

import com.google.gson.Gson;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.abandoned_carts.AbandonedCartModel;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.connection.QueryParams;
import com.tordabex.sort.SortOption;
import com.tordabex.util.ResponseParser;

import java.util.ArrayList;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CartListPresenter extends FilterablePresenter {

    /**
     * This list is shared with CartsAdapter and CartsLoadTask. A null element stands for the
     * loading row shown while the next page loads.
     */
    ArrayList<AbandonedCartModel> carts;

    CartListPresenter(CartListView view) {
        super(view);
    }

    /**
     * Creates the list lazily so the adapter and the task get the same instance. resetView uses
     * the field directly, so getCarts must have been called first.
     */
    ArrayList<AbandonedCartModel> getCarts() {
        if (carts == null) {
            carts = new ArrayList<>();
        }
        return carts;
    }

    @Override
    public void resetView() {
        ((CartListView) filterableView).setCountText("0");
        ((CartListView) filterableView).setTotalText("0.00");
        carts.clear();
        filterableView.refreshList();
    }

    @Override
    public void fetchPage() {
        // Returns early while a fetch is running, so only one page request runs at a time.
        if (isFetchInProgress()) {
            return;
        }
        QueryParams qParams = new QueryParams();
        qParams.put("call_function", "get_abandoned_carts_list");
        // Page size sent to the server: 25 carts per request.
        qParams.put("show", String.valueOf(25));
        qParams.put("carts_from", dateFrom);
        qParams.put("carts_to", dateTo);
        if (searchQuery != null && searchQuery.length() > 0) {
            qParams.put("search_carts", searchQuery);
        }
        // If setupViews has not run yet, the sort order is loaded on the first fetch.
        if (selectedSort == null) setupViews();
        qParams.put("sort_by", selectedSort.getKey());
        if (selectedSort.isAscending())
            qParams.put("order_by", "asc");
        else
            qParams.put("order_by", "desc");
        // pendingRequests counts the pages requested so far and is also the page number sent. For
        // example, the first fetch sends page 1, which CartsLoadTask and addCartsFromResponse
        // treat as a fresh list.
        pendingRequests++;
        qParams.put("page", String.valueOf(pendingRequests));
        task = new CartsLoadTask(this);
        task.execute(qParams);
    }

    /**
     * Adds the four sort choices, each keyed by the value sent as sort_by.
     */
    @Override
    public void onResume() {
        Resources res = MainApp.getInstance().getResources();
        sortItems.add(new SortOption(res.getString(R.string.strcln_cart_id), "id"));
        sortItems.add(new SortOption(res.getString(R.string.customer_name), "name"));
        sortItems.add(new SortOption(res.getString(R.string.cart_total), "total"));
        sortItems.add(new SortOption(res.getString(R.string.products_quantity), "qty"));
    }

    @Override
    public void setupViews() {
        if (MainApp.getInstance().getCurrentConnection() == null)
            return;
        // The sort order is stored per fragmentTag. On a first visit, cart ID is saved as the
        // default so later loads find it.
        selectedSort = getPreferences().loadSorting(fragmentTag);
        if(selectedSort == null) {
            selectedSort = new SortOption(MainApp.getInstance().getResources().getString(R.string.strcln_cart_id), "id");
            getPreferences().saveSorting(fragmentTag, selectedSort);
        }
    }

    final void updateSummary(JSONObject response) {
        if (response == null)
            return;
        // The count is kept in totalItems as well as shown on screen. A missing field falls back
        // to "0".
        totalItems = ResponseParser.parseInt(response.optString("abandoned_carts_count", "0"));
        ((CartListView) filterableView).setCountText(response.optString("abandoned_carts_count", "0"));
        ((CartListView) filterableView).setTotalText(response.optString("abandoned_carts_total", "0.00"));
    }

    void addCartsFromResponse(JSONObject response) {
        // A null response ends here; only a null first page shows the empty state.
        if (response == null) {
            if (pendingRequests == 1) {
                filterableView.showEmpty();
            }
            return;
        }
        JSONArray jsonCartList = response.optJSONArray("abandoned_carts");

        // An empty or missing array adds no carts and leaves the list as it was.
        if (jsonCartList != null && jsonCartList.length() > 0) {
            Gson mapper = new Gson();
            for (int i = 0; i < jsonCartList.length(); i++) {
                try {
                    // Each entry is turned back into a string and mapped with Gson. An entry that
                    // is not an object is logged and skipped, so one bad row doesn't drop the
                    // whole page.
                    AbandonedCartModel cart = mapper.fromJson(jsonCartList.getJSONObject(i).toString(), AbandonedCartModel.class);
                    carts.add(cart);
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }
            filterableView.refreshList();

            // In two-pane mode the detail pane is refilled after each page. selectDefaultCart
            // keeps the current selection if there is one.
            if (MainApp.getInstance().isTwoPane()) {
                filterableView.selectFirstItem();
            }
        }
        // Only an empty array on page 1 shows the empty state; a missing array (null) does not.
        if (pendingRequests == 1 && (jsonCartList != null && jsonCartList.length() == 0)) {
            filterableView.showEmpty();
        }
    }

}
