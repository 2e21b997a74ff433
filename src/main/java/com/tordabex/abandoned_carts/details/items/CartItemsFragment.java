/*
 * Shows a cart's products in a RecyclerView and loads further pages of 25 as the user scrolls.
 * EndlessScrollListener reads the layout manager, writes the package-visible paging fields, and
 * calls loadNextPage when the end is near. ItemsLoadTask runs the request off the main thread,
 * manages a loading placeholder row, and passes the JSON to handleResponse, which maps
 * cart_products into ProductModel items that setData appends. onCreate stores this fragment in a
 * parent CartDetailsFragment's productsAdapter field, and the cart is saved and restored through
 * the instance-state bundle.
 */
package com.tordabex.abandoned_carts.details.items;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.abandoned_carts.AbandonedCartModel;
import com.tordabex.abandoned_carts.details.CartDetailsFragment;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.infocard.BindableFragment;
import com.tordabex.products.ProductModel;
import com.tordabex.products.list.ProductListAdapter;
import com.tordabex.util.ConnectionErrorHandler;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartItemsFragment extends BindableFragment {

    /**
     * Paging state shared with EndlessScrollListener, which writes the first three fields and
     * loading directly. page is the last page requested, and previousTotal is the item count at
     * which the listener last saw a page arrive.
     */
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    LinearLayoutManager layoutManager;
    ItemsLoadTask loadTask;
    int page = 1;
    int previousTotal = 0;
    boolean loading = true;
    int visibleThreshold = 5;
    ArrayList<ProductModel> products;
    ProductListAdapter adapter;
    private AbandonedCartModel cart;
    /**
     * Runs after each append, so the toast appears only when the list is still empty after a
     * response.
     */
    private void showEmptyMessage() {
        if(adapter.getItemCount() <= 0) {
            showToast(getString(R.string.no_products));
        }
    }

    /**
     * Returns paging to its initial state: any request in flight is cancelled and page goes back
     * to 1. Setting loading with previousTotal 0 makes the listener wait for the list to hold
     * items before it requests more. The adapter is null until onCreateView has run.
     */
    public void resetPaging() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        page = 1;
        loading = true;
        previousTotal = 0;
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    /**
     * A response without cart_products is ignored and shows no empty toast. Items are mapped as in
     * CartDetailsPresenter.parseCartProducts: each is copied, stripped of product_options and
     * mapped with Gson, and one that fails is logged and skipped.
     */
    public void handleResponse(JSONObject result) {
        if(!result.has("cart_products")) {
            return;
        }

        try {
            JSONArray products = result.getJSONArray("cart_products");
            List<ProductModel> productList = new ArrayList<>();
            Gson jsonMapper = new Gson();
            if (products.length() > 0 && products != null){
                int arrayLength = products.length();
                for (int j = 0; j < arrayLength; j++) {
                    try {
                        JSONObject object = products.getJSONObject(j);
                        String jsonString = object.toString();
                        JSONObject jsonProduct = new JSONObject(jsonString);
                        if (jsonProduct.has("product_options")) {
                            jsonProduct.remove("product_options");
                        }
                        if (jsonProduct.has("options") && jsonProduct.getString("options").length() > 0) {
                            try {
                                JSONArray optionsJson = jsonProduct.getJSONArray("options");
                                if (optionsJson != null) {
                                    jsonProduct.remove("product_options");
                                }
                            } catch (JSONException e) {
                                Timber.e(e);
                            }
                        }
                        ProductModel signUp = jsonMapper.fromJson(jsonProduct.toString(), ProductModel.class);
                        if (signUp != null) {
                            productList.add(signUp);
                        }
                    } catch (JSONException | NumberFormatException | JsonSyntaxException e) {
                        Timber.e(e);
                    }
                }
            }
            setData(productList);
        } catch (JSONException e) {
            Timber.e(e);
        }

    }

    public void loadNextPage() {
        // With no current connection, an error is shown and page is left unchanged.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            new ConnectionErrorHandler(context, activity).showError(1555561);
            return;
        }
        // While page is above 1, a request still in progress blocks another one, so repeated
        // scroll triggers cannot skip pages; while page is 1, a new request is sent regardless.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED && page > 1) {
            return;
        }
        // Incremented before the request, so the first scroll-triggered call asks for page 2; a
        // failed request takes it back.
        page++;
        QueryParams params = new QueryParams();
        params.put("call_function", "get_abandoned_cart_details");
        params.put("cart_id", cart.getId_cart());
        params.put("show", String.valueOf(25));
        params.put("page", String.valueOf(page));

        loadTask = new ItemsLoadTask();
        loadTask.execute(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() instanceof CartDetailsFragment) {
            ((CartDetailsFragment) getParentFragment()).productsAdapter = this;
        }
        if (savedInstanceState != null) {
            this.cart = savedInstanceState.getParcelable("item");
        }

        // Keeps the instance across configuration changes, so the paging fields and cart survive
        // rotation; the saved bundle restores cart when the fragment is created from scratch.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.items_tab_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        // The list and adapter start empty each time the view is created.
        products = new ArrayList<>();
        adapter = new ProductListAdapter(activity, products,true);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(this));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("item", cart);
    }

    @Override
    public void bindData(Object param) {
        // param must be a JSONArray of product objects, and the view must exist, since products
        // and adapter are created in onCreateView.
        JSONArray products = (JSONArray) param;
        Gson jsonMapper = new Gson();
        int arrayLength = products.length();
        for (int j = 0; j < arrayLength; j++) {
            try {
                JSONObject object = products.getJSONObject(j);
                String jsonString = object.toString();
                JSONObject jsonProduct = new JSONObject(jsonString);
                if (jsonProduct.has("product_options")) {
                    jsonProduct.remove("product_options");
                }
                if (jsonProduct.has("options") && jsonProduct.getString("options").length() > 0) {
                    try {
                        JSONArray optionsJson = jsonProduct.getJSONArray("options");
                        if (optionsJson != null) {
                            jsonProduct.remove("product_options");
                        }
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }
                ProductModel signUp = jsonMapper.fromJson(jsonProduct.toString(), ProductModel.class);
                if (signUp != null) {
                    this.products.add(signUp);
                    adapter.appendItems(this.products);
                }
            } catch (JSONException | NumberFormatException | JsonSyntaxException e) {
                Timber.e(e);
            }
        }
    }

    public void setCart(AbandonedCartModel cart) {
        this.cart = cart;
    }

    @Override
    public void setData(Object data) {
        // data must be an ArrayList of ProductModel, as handleResponse passes, and the view must
        // already exist.
        ArrayList<ProductModel> values = (ArrayList<ProductModel>) data;
        for (int i = 0; i < values.size(); i++) {
            products.add(values.get(i));
            adapter.appendItems(products);
        }
        showEmptyMessage();
    }

    private class ItemsLoadTask extends AsyncTask<QueryParams, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(QueryParams... strings) {
            // Runs on a background thread with the current store config. The connection in the
            // result replaces the app's current connection, and when jsonObject is null,
            // onPostExecute treats it as a failure.
            ServerConnection connection = new ServerConnection();
            connection.setActivity(activity);
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(strings[0]);
            connection.setStatsEnabled(true);

            ErrorInfo error = connection.requestModule();
            MainApp.getInstance().setCurrentConnection(error.connection);
            return error.jsonObject;
        }

        @Override
        protected void onPreExecute() {
            // Only later pages on a non-empty list get the placeholder, so the first load shows no
            // loading row.
            if (products.size() > 0) {
                if (page > 1) {
                    // placeholder row for the loading indicator
                    products.add(null);
                    adapter.notifyItemInserted(products.size() - 1);
                }
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Removes the placeholder before anything is appended. After removal the size equals
            // the removed row's index: for example, 26 items with the placeholder at 25 become 25,
            // and row 25 is reported removed.
            if (products.size() > 0) {
                if (page > 1){
                    if (products.get(products.size() - 1) == null) {
                        products.remove(products.size() - 1);
                        adapter.notifyItemRemoved(products.size());
                    }
                }
            }
            Timber.i("OrdersListFragment - result: " + result);
            // A failed later page takes back the increment made in loadNextPage, so the next
            // scroll asks for the same page again.
            if (result == null && page > 1) {
                page--;
            }
            // The response is dropped if the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                if (result != null) {
                    handleResponse(result);
                    Timber.i("result: " + result);
                }
            }
        }
    }
}
