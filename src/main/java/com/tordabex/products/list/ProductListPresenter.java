/*
 * Builds each search_products request from the search text and sort, and in ordered mode also the
 * date range and the connection's order statuses, then runs it in a ProductsLoadTask. Parsed
 * replies arrive at handleResponse and handleProductsCount. Every page is appended to one list
 * that the fragment's adapter also holds, so a load only adds items and asks the view to refresh.
 * pendingRequests is both the page number sent and the test for the first page.
 */
package com.tordabex.products.list;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.base2.FilterableView;
import com.tordabex.connection.QueryParams;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.products.ProductModel;
import com.tordabex.sort.SortOption;
import com.tordabex.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Requests pages of 25 products (search_products) with the search text and sort; the ordered
 * products mode also sends the date range and the order statuses of the current connection.
 */
public class ProductListPresenter extends FilterablePresenter {

    /**
     * Null until getProducts first runs; always reach it through getProducts.
     */
    List<ProductModel> products;
    /**
     * Set by ProductListFragment before loads; fetchPage checks it to decide whether to add dates
     * and statuses.
     */
    boolean orderedProducts;
    private boolean checked;

    ProductListPresenter(FilterableView view) {
        super(view);
    }

    /**
     * Created lazily so the adapter and the load task share one list.
     */
    public List<ProductModel> getProducts() {
        if (products == null)
            products = new ArrayList<>();
        return products;
    }

    public void setAllChecked(boolean value) {
        checked = value;
    }

    public void setChecked(boolean value) {
        checked = value;
    }

    public void reload() {
        loadData();
    }

    public void refresh() {
        loadData();
    }

    @Override
    public void resetView() {
        // The list is cleared in place so the adapter keeps a valid reference; a new list would
        // leave the adapter showing the old one.
        getProducts().clear();
        filterableView.refreshList();
        ((ProductListFragment) filterableView).setCount("0");
    }

    @Override
    public void fetchPage() {
        // Only one request runs at a time; a call made during a running fetch is dropped, not
        // queued.
        if (isFetchInProgress())
            return;

        QueryParams params = new QueryParams();
        params.put("call_function", "search_products");
        params.put("show", String.valueOf(25));

        if (searchQuery != null && searchQuery.length() > 0)
            params.put("val", searchQuery);

        if (orderedProducts) {
            params.put("products_from", dateFrom);
            params.put("products_to", dateTo);
            // The statuses are read from the current connection on every fetch, so a change there
            // applies from the next page on.
            lastSearch = MainApp.getInstance().getCurrentConnection().orderStatuses;
            params.put("statuses", lastSearch);
        }

        // setupViews loads the saved sort or saves id as the default. Without a current connection
        // it leaves selectedSort null, and then no sort parameters are sent.
        if (selectedSort == null)
            setupViews();
        if (selectedSort != null) {
            params.put("sort_by", selectedSort.getKey());
            params.put("order_by", selectedSort.isAscending() ? "asc" : "desc");
        }

        // Thumbnails are requested only when the connection shows product thumbnails.
        if (1 != MainApp.getInstance().getCurrentConnection().showProductThumb)
            params.put("without_thumbnails", "1");

        // The page number rises on every fetch, so the first request asks for page 1.
        ++pendingRequests;
        params.put("page", String.valueOf(pendingRequests));

        task = new ProductsLoadTask(this);
        task.execute(params);
    }

    @Override
    public void onResume() {
        Resources res = MainApp.getInstance().getResources();
        // The keys id, name, qty and price are what fetchPage sends as sort_by.
        sortItems.add(new SortOption(res.getString(R.string.sort_product_id), "id"));
        sortItems.add(new SortOption(res.getString(R.string.sort_product_name), "name"));
        sortItems.add(new SortOption(res.getString(R.string.sort_product_qty), "qty"));
        sortItems.add(new SortOption(res.getString(R.string.sort_product_price), "price"));
    }

    @Override
    public void setupViews() {
        if (MainApp.getInstance().getCurrentConnection() == null)
            return;

        PreferenceController pc = new PreferenceController(MainApp.getInstance());
        selectedSort = pc.loadSorting("productsFragment");
        if (selectedSort == null) {
            selectedSort = new SortOption(MainApp.getInstance().getResources().getString(R.string.sort_product_id), "id");
            // The default is saved at once, so later loads find it stored.
            pc.saveSorting("productsFragment", selectedSort);
        }
    }

    /**
     * An empty or missing result shows the empty state only on the first page.
     */
    void handleResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            if (1 == pendingRequests) filterableView.showEmpty();
            return;
        }

        // optJSONArray gives null for a missing or non-array products value, which is handled like
        // an empty page.
        JSONArray jsonArray = jsonObject.optJSONArray("products");
        if (jsonArray != null && jsonArray.length() > 0) {
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // A bad item is logged and skipped, and the rest of the page is still added.
                    getProducts().add(gson.fromJson(jsonArray.getJSONObject(i).toString(), ProductModel.class));
                } catch (JSONException | NumberFormatException | JsonSyntaxException e) {
                    Timber.e(e);
                }
            }
            filterableView.refreshList();
        } else if (1 == pendingRequests) {
            filterableView.showEmpty();
        }
    }

    void handleProductsCount(JSONObject jsonObject) {
        if (jsonObject == null) return;

        // A missing products_count reads as "0"; the same totalItems is then shown as the count.
        totalItems = ResponseParser.parseInt(jsonObject.optString("products_count", "0"));
        ((ProductListFragment) filterableView).setCount(String.valueOf(totalItems));
    }
}
