/*
 * Adapts a Glide RequestListener to an Ion FutureCallback, so that MediaHelper.loadImage can
 * report the end of a Glide load. A failure passes the GlideException as the error. Success passes
 * null for both error and result. Both methods return false so that Glide still does its normal
 * handling of the target, and a null callback is tolerated.
 */
package com.tordabex.util;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.koushikdutta.async.future.FutureCallback;

final class LoadCallbackAdapter implements RequestListener<Drawable> {
    final FutureCallback callback;

    LoadCallbackAdapter(FutureCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (callback != null) {
            callback.onCompleted(e, null);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        if (callback != null) {
            callback.onCompleted(null, null);
        }
        return false;
    }
}
