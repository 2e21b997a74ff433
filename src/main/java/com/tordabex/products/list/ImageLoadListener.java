/*
 * Image load callback for a product row that hides the row's progress bar when loading completes,
 * whatever the exception argument holds.
 */
package com.tordabex.products.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.FutureCallback;

class ImageLoadListener implements FutureCallback<ImageView> {

    final ProductListAdapter adapter;
    final ProgressBar progressBar;

    ImageLoadListener(ProductListAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void onCompleted(Exception e, ImageView imageView) {
        progressBar.setVisibility(View.GONE);
    }
}
