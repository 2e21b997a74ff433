/*
 * Callbacks for image processing: one delivers a processed bitmap with its file and metadata, and
 * a nested listener reports per-item results and completion, each with an error flag.
 */
package com.tordabex.products.edit;

import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageSaveCallback {

    public void onImageProcessed(Bitmap bitmap, Uri file, long size, int exif, long start, boolean preview, ImageSaveCallback.ImageActionListener listener);

    public interface ImageActionListener {
        public void onActionDone (boolean error);
        public void onImageAction(ImageItem item, boolean error);
    }
}
