/*
 * Runs when a pager thumbnail load completes and hides that page's spinner in either outcome,
 * since neither the exception nor the loaded view is examined.
 */
package com.tordabex.products.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

class ImageLoadErrorCallback implements com.koushikdutta.async.future.FutureCallback<ImageView> {
    final ImagePagerAdapter adapter;
    final ProgressBar progress;

    ImageLoadErrorCallback(ImagePagerAdapter adapter, ProgressBar progress) {
        this.adapter = adapter;
        this.progress = progress;
    }

    @Override
    public void onCompleted(Exception exception, ImageView imageView) {
        progress.setVisibility(View.GONE);
    }
}
