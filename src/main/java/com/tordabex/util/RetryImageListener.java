/*
 * Ion callback for loadImageWithProgress. If the first load fails, or leaves no bitmap info, it
 * reloads once with the URL's scheme swapped between http and https. If that also fails, it hands
 * the swapped URL to Glide through MediaHelper.loadImage. On first-attempt success it only hides
 * the progress bar and does not call the caller's callback.
 */
package com.tordabex.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

final class RetryImageListener implements FutureCallback<ImageView> {
    final String url;
    final Context context;
    final ProgressBar progressBar;
    final ImageView imageView;
    final FutureCallback callback;

    RetryImageListener(String url, Context context, ProgressBar progressBar, ImageView imageView, FutureCallback callback) {
        this.url = url;
        this.context = context;
        this.progressBar = progressBar;
        this.imageView = imageView;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Exception e, final ImageView view) {
        // A completed load with no bitmap info on the view is treated the same as an error.
        if (e != null || Ion.with(view).getBitmapInfo() == null) {
            // retry with the other scheme, then fall back to Glide
            final String newUrl;
            if (url.contains("https:")) {
                newUrl = url.replace("https:", "http:");
            } else {
                newUrl = url.replace("http:", "https:");
            }
            Builders.Any.B timed = Ion.with(context)
                    .load(newUrl)
                    .setTimeout(60000);
            timed.progressBar(progressBar)
                    .intoImageView(imageView)
                    .setCallback(new FutureCallback<ImageView>() {
                        @Override
                        public void onCompleted(Exception e, ImageView imageView) {
                            if (e != null) {
                                // After the second failure, Glide loads into the original image
                                // view and reports through LoadCallbackAdapter using the original
                                // callback.
                                MediaHelper.loadImage(RetryImageListener.this.imageView, newUrl, RetryImageListener.this.callback);
                            } else {
                                // The caller's callback must be non-null here because it is
                                // dereferenced directly; it receives the view from the first
                                // attempt.
                                RetryImageListener.this.callback.onCompleted(e, view);
                            }
                        }
                    });
        } else if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
