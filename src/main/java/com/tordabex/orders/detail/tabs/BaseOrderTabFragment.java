/*
 * Base for order tabs that list products. It creates the recycler view and empty view and keeps
 * the order across recreation. It also turns a JSON array of products into ProductModel objects
 * before handing off to the subclass's bindProducts. Parsed items are appended to the shared
 * products list, which this class never clears, so each subclass decides how a new batch is shown.
 */
package com.tordabex.orders.detail.tabs;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

import com.Magento.MobileAssistant.R;
import com.tordabex.infocard.BindableFragment;
import com.tordabex.orders.OrderModel;
import com.tordabex.products.ProductModel;

import timber.log.Timber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseOrderTabFragment extends BindableFragment {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected OrderModel order;
    protected ArrayList<ProductModel> products = new ArrayList<>();

    public void setOrder(OrderModel order) {
        this.order = order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the order saved under the "item" key in onSaveInstanceState.
            order = savedInstanceState.getParcelable("item");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.items_tab_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (TextView) rootView.findViewById(R.id.empty_view);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("item", order);
    }

    protected abstract void bindProducts();

    @Override
    protected void bindData(Object item) {

        JSONArray products_ = (JSONArray)item;

        // An empty array shows the status view and skips bindProducts entirely.
        int length = products_.length();
        if (length > 0) {

            setStatusVisible(false);

            Gson mapper = new Gson();

            for (int i = 0; i < length; i++) {
                try {
                    JSONObject json = products_.getJSONObject(i);

                    // Each entry is copied through its JSON text, so the removals below do not
                    // change the caller's array.
                    String jsonString = json.toString();

                    JSONObject itemObj = new JSONObject(jsonString);

                    if (itemObj.has("product_options")) {
                        itemObj.remove("product_options");
                    }

                    // getString also accepts an array and returns its JSON text, so a non-empty
                    // options value passes here. If the value is not an array, getJSONArray throws
                    // and the error is only logged.
                    if (itemObj.has("options") && itemObj.getString("options").length() > 0) {
                        try {
                            JSONArray array = itemObj.getJSONArray("options");
                            if (array != null) {
                                itemObj.remove("product_options");
                            }
                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                    }

                    String productJson = itemObj.toString();

                    ProductModel item_ = null;
                    try {
                        item_ = mapper.fromJson(productJson, ProductModel.class);
                        // The quantity to take starts at the ordered quantity.
                        item_.setQtyTake(item_.getProduct_quantity());
                    } catch (JsonSyntaxException parseError) {
                        Timber.e(parseError);
                    }

                    if (item_ != null) {
                        products.add(item_);
                    }

                } catch (JSONException e) {
                    Timber.e(e);
                }
            }

            // Called once per batch, after every entry has been tried.
            bindProducts();
        } else {
            setStatusVisible(true);
        }
    }
}
