/*
 * Sends product search requests for the scanned barcodes and merges the JSON replies into the
 * products list it shares with the fragment's adapter. fetchPage joins the codes with "|", chooses
 * the code types from the connection's app version, raises pendingRequests and uses it as the page
 * number, then runs a ProductsPageTask. On the main thread that task calls handleProductsCount and
 * then handleResponse. The products list is created lazily by getProducts.
 */
package com.tordabex.products.barcode;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.tordabex.MainApp;
import com.tordabex.base2.FilterablePresenter;
import com.tordabex.base2.FilterableView;
import com.tordabex.connection.QueryParams;
import com.tordabex.products.ProductModel;
import com.tordabex.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeSearchPresenter extends FilterablePresenter {

    /**
     * Filled by the fragment after each scan; while it is empty, fetchPage sends nothing.
     */
    private List<String> searchCodes = new ArrayList<>();

    public BarcodeSearchPresenter(FilterableView view) {
        super(view);
    }

    /**
     * Codes "123" and "456" give "123|456"; no codes give an empty string.
     */
    private String joinSearchCodes() {
        StringBuilder codes = new StringBuilder();
        final int size = searchCodes.size();
        final int last = size - 1;
        for (int i = 0; i < size; i++) {
            codes.append(searchCodes.get(i));
            if (i < last) codes.append("|");
        }
        return codes.toString();
    }

    @Override
    public void fetchPage() {
        // Skips the call while an earlier task is still unfinished and a request is pending.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED
                && pendingRequests > 0) return;

        if (searchCodes.isEmpty()) return;

        QueryParams params = new QueryParams();
        params.put("call_function", "search_products");
        params.put("show", String.valueOf(25));

        if (!joinSearchCodes().isEmpty()) {
            params.put("val", joinSearchCodes());

            // When the app version compares at or above "1.7", isbn is searched as well as ean13
            // and upc.
            int version = ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.7");

            if (version >= 0) params.put("params", "ean13|upc|isbn");
            else params.put("params", "ean13|upc");

        }

        // Thumbnails are requested only when showProductThumb is 1.
        if (1 != MainApp.getInstance().getCurrentConnection().showProductThumb) {
            params.put("without_thumbnails", "1");
        }

        // Raised before it is sent, so the first request is page 1; the task treats the value 1 as
        // the first page.
        ++pendingRequests;
        params.put("page", String.valueOf(pendingRequests));

        task = new ProductsPageTask(this);
        task.execute(params);
    }

    /**
     * handleResponse and ProductsPageTask read this field directly, so getProducts must have run
     * first, as it does when the fragment builds its adapter.
     */
    List<ProductModel> products;
    public List<ProductModel> getProducts() {
        if(products==null)
            products = new ArrayList<>();
        return products;
    }

    public List<String> getSearchCodes() {
        return searchCodes;
    }

    @Override
    public void resetView() {
        // Clears the list in place, so the adapter keeps a valid reference.
        getProducts().clear();
        filterableView.refreshList();
        ((ProductsView) filterableView).setCount("0");
    }

    /**
     * A null reply or a reply with no products shows the empty state only on the first page; on
     * later pages nothing changes.
     */
    void handleResponse(JSONObject jsonObject) {
        if (jsonObject == null) {
            if (1 == pendingRequests) filterableView.showEmpty();
            return;
        }

        JSONArray jsonArray = jsonObject.optJSONArray("products");

        if (jsonArray != null && jsonArray.length() > 0) {
            ProductModel model;
            Gson jsonMapper = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each item is mapped on its own, so a malformed entry is logged and skipped
                    // and the other items are still added.
                    model = jsonMapper.fromJson(jsonArray.getJSONObject(i).toString(), ProductModel.class);
                    products.add(model);
                } catch (JSONException | NumberFormatException | JsonSyntaxException e) {
                    Timber.e(e);
                }
            }

            filterableView.refreshList();
            if (MainApp.getInstance().isTwoPane()) filterableView.selectFirstItem();
        } else if (1 == pendingRequests) {
            filterableView.showEmpty();
        }

    }

    final void handleProductsCount(JSONObject jsonObject) {
        if (jsonObject == null) return;

        // A missing "products_count" field counts as "0".
        totalItems = ResponseParser.parseInt(jsonObject.optString("products_count", "0"));
        ((ProductsView) filterableView).setCount(String.valueOf(totalItems));
    }

}
