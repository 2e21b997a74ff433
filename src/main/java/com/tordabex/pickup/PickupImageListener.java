/*
 * Hides the row's progress bar once the image load finishes, whether it ended with an image or an
 * exception.
 */
package com.tordabex.pickup;

import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;

class PickupImageListener implements FutureCallback<ImageView> {
    final ProductsAdapter adapter;
    final ProductsAdapter.PickupViewHolder holder;
    PickupImageListener(ProductsAdapter adapter, ProductsAdapter.PickupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onCompleted(Exception exception, ImageView imageView) {
        holder.progressBar.setVisibility(View.GONE);
    }
}
