/*
 * Product tab that shows the order's items through a PickupAdapter and registers itself as the
 * parent's productsModel.
 */
package com.tordabex.orders.detail.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordabex.orders.details.OrderDetailsFragment;
import com.tordabex.pickup.PickupAdapter;
import com.tordabex.pickup.ProductsAdapter;

public class OrderProductsFragment extends BaseOrderTabFragment {

    private ProductsAdapter adapter;

    @Override
    protected void bindProducts() {
        // Once onCreateView has run, the adapter exists and only the product list is handed over.
        // An adapter made here before that point is replaced by onCreateView with a new one over
        // the same list.
        if (adapter == null) {
            adapter = new PickupAdapter(activity, products);
        } else {
            adapter.setProducts(products);
        }
    }

    /**
     * Clears the adapter items
     */
    public void resetAdapter() {
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    public ProductsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParentFragment() instanceof OrderDetailsFragment) {
            ((OrderDetailsFragment)getParentFragment()).productsModel = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // A fresh adapter over the shared products list is attached every time the view is
        // created.
        adapter = new PickupAdapter(activity, products);
        recyclerView.setAdapter(adapter);
        return v;
    }
}
