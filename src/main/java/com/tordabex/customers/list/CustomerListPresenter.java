/*
 * Builds and sends paged "get_customers" requests and adds the JSON results to the customers list.
 * fetchPage puts together a QueryParams from the current connection's flags, the date range, the
 * search text and the sort. It then runs a CustomersLoadTask, which calls back parseCustomers and
 * handleCustomersCount. pendingRequests also serves as the page counter. loadNextPage sets
 * refreshing, so the stored request is sent again from page 1 with a larger page size, and the
 * task replaces the list instead of adding to it.
 */
package com.tordabex.customers.list;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.base2.FilterableView;
import com.tordabex.connection.QueryParams;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.query.QueryOptions;
import com.tordabex.sort.SortOption;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ResponseParser;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListPresenter extends FilterablePresenter {

    /**
     * When true, fetchPage sends the stored request without rebuilding it, and the task skips its
     * pre-execute UI and clears the list before parsing.
     */
    boolean refreshing;
    /**
     * Created by getCustomers on its first call.
     */
    List<CustomerModel> customers;
    /**
     * The last request that was built, kept so loadNextPage can change its "show" and "page"
     * values and send it again.
     */
    private QueryParams request;

    CustomerListPresenter(FilterableView view) {
        super(view);
    }

    public List<CustomerModel> getCustomers() {
        if (customers == null)
            customers = new ArrayList<>();
        return customers;
    }

    @Override
    public void resetView() {
        ((CustomersListView) filterableView).setCountText("0");
        customers.clear();
        filterableView.refreshList();
    }

    @Override
    public void fetchPage() {
        // Returns at once while the base class reports a fetch in progress, so no second request
        // is sent.
        if (isFetchInProgress()) {
            return;
        }
        // A status filter of "-1" with the with-orders flag off is replaced by the default: no
        // status, include unregistered and only customers with orders, and the user is told.
        if (MainApp.getInstance().getCurrentConnection().orderStatuses.equals("-1") && MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 0) {
            MainApp.getInstance().getCurrentConnection().orderStatuses = "";
            MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers = 1;
            MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders = 1;
            filterableView.showSnackbar(MainApp.getInstance().getResources().getString(R.string.the_default_value_is_set));
        }

        if (!refreshing) {
            // The connection's 1/0 flags are copied into the presenter's booleans before they are
            // used in the request.
            showWithoutOrders = (MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 1);
            showNotRegistered = (MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers == 1);

            request = new QueryParams();
            request.put("call_function", "get_customers");

            // Each page asks for 25 customers.
            request.put("show", String.valueOf(25));
            request.put("customers_from", dateFrom);
            request.put("customers_to", dateTo);

            // The "statuses" parameter is sent only when the module version check for 5011 passes.
            // A pending status filter from the app takes precedence over the helper's current
            // filter.
            if (ModuleVersionChecker.getInstance().meetsMinVersion(5011)) {
                if (MainApp.getInstance().getPendingStatusFilter() != null)
                    lastSearch = MainApp.getInstance().getPendingStatusFilter();
                else
                    lastSearch = AppHelper.getInstance().getCurrentFilter();

                request.put("statuses", lastSearch);
            }

            if (searchQuery != null && searchQuery.length() > 0) {
                request.put("search_val", searchQuery);
            }

            // "cust_with_orders" is "1" when showWithoutOrders is true and "0" otherwise.
            request.put("cust_with_orders", (showWithoutOrders) ? "1" : "0");

            // setupViews loads the saved sort, or creates and saves the default one.
            if (selectedSort == null) {
                setupViews();
            }

            request.put("sort_by", selectedSort.getKey());
            if (selectedSort.isAscending()) {
                request.put("order_by", "asc");
            } else {
                request.put("order_by", "desc");
            }

            // Incremented before it is sent as the page number, so each fresh fetch asks for the
            // next page.
            pendingRequests += 1;

            request.put("page", String.valueOf(pendingRequests));

        }
        (this.task = new CustomersLoadTask(this)).execute(request);
    }

    @Override
    public void onResume() {
        Resources resources = MainApp.getInstance().getResources();

        // These options, sorting by id, name or order quantity, are added to the base class's
        // sortItems on every resume.
        sortItems.add(new SortOption(resources.getString(R.string.str_customer_id), "id"));
        sortItems.add(new SortOption(resources.getString(R.string.customer_name), "name"));
        sortItems.add(new SortOption(resources.getString(R.string.orders_quantity), "qty"));
    }

    @Override
    public void setupViews() {
        //----------------SORT-----------------
        // Only if connection is loaded

        if (MainApp.getInstance().getCurrentConnection() == null)
            return;


        // Sorting is saved under the key "customersFragment"; when nothing is stored, sorting by
        // customer id is saved as the default.
        PreferenceController pc = new PreferenceController(MainApp.getInstance());
        selectedSort = pc.loadSorting("customersFragment");

        if (selectedSort == null) {

            selectedSort = new SortOption(
                    MainApp.getInstance().getResources().getString(R.string.str_customer_id),
                    "id");
            pc.saveSorting("customersFragment", selectedSort);
        }
    }

    void loadNextPage(QueryOptions options) {
        // When dateFilterIndex is 1, 3, 5, 7 or 9, no request is made; any other value reloads the
        // list.
        if (dateFilterIndex == 1 || dateFilterIndex == 3 || dateFilterIndex == 5 || dateFilterIndex == 7 || dateFilterIndex == 9) {
            // Do nothing
        } else {
            // Example: after two pages pendingRequests is 2, so it becomes 3, "show" becomes 75
            // and "page" becomes 1. One request then fetches the first 75 rows, which replace the
            // cleared list.
            refreshing = true;
            pendingRequests += 1;

            request.put("show", String.valueOf(25 * pendingRequests));

            request.put("page", String.valueOf(1));

            fetchPage();
        }
    }

    /**
     * A null response shows the empty state only on the first page. Each array element is mapped
     * by Gson, and elements with an empty id_customer are skipped. refreshList runs after each
     * element. In two-pane mode the first item is selected once the array has been read.
     */
    void parseCustomers(JSONObject jsonObject) {
        if (jsonObject == null) {
            if (pendingRequests == 1)
                filterableView.showEmpty();
            return;
        }

        JSONArray jsonArray = jsonObject.optJSONArray("customers");

        if (jsonArray != null && jsonArray.length() > 0) {

            Gson jsonMapper = new Gson();

            for (int i = 0; i < jsonArray.length(); i++) {

                CustomerModel customerModel;
                try {

                    customerModel = jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(),
                            CustomerModel.class);

                    if (!TextUtils.isEmpty(customerModel.getId_customer())) {
                        customers.add(customerModel);
                    }
                    filterableView.refreshList();
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }


            if (MainApp.getInstance().isTwoPane()) {
                filterableView.selectFirstItem();
            }


        } else {
            // Nothing loaded on the first page
            if (pendingRequests == 1)
                filterableView.showEmpty();
        }
    }

    final void handleCustomersCount(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        // The count comes from "customers_count", with "0" used when it is absent, and is also
        // shown as text.
        totalItems = ResponseParser.parseInt(jsonObject.optString("customers_count", "0"));

        ((CustomersListView) filterableView).setCountText(String.valueOf(totalItems));
    }
}
