/*
 * Row click handler built at bind time with that bind's position and model. It asks the adapter to
 * redraw the previously selected row, stores the new position as selected, and then opens details
 * for the captured model.
 */
package com.tordabex.products.list;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.tordabex.products.ProductModel;

class ProductClickListener implements View.OnClickListener {

    final ProductListAdapter adapter;
    final int position;
    final RecyclerView.ViewHolder holder;
    final ProductModel model;

    ProductClickListener(ProductListAdapter adapter, int position, RecyclerView.ViewHolder holder,
                         ProductModel model) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.model = model;
    }

    @Override
    public void onClick(View v) {
        // Clicking the row that is already selected skips the redraw and only reopens its details.
        if (!(adapter.selectedPosition == position)) {
            adapter.notifyItemChanged(adapter.selectedPosition);
            adapter.selectedPosition = position;
        }

        int locations[] = new int[2];
        ((ProductListAdapter.ProductViewHolder) holder).name.getLocationOnScreen(locations);

        DisplayMetrics metrics = new DisplayMetrics();
        adapter.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        adapter.openDetails(model);
    }
}
