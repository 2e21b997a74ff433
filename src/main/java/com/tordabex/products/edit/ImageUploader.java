/*
 * Uploads a product's image items by id, telling a listener when each item starts and when it
 * finishes with a file.
 */
package com.tordabex.products.edit;

import android.app.Activity;

import java.io.File;
import java.util.List;

public interface ImageUploader {

    public void uploadImages(Activity activity, long id, List<ImageItem> items, UploadListener uploadListener);

    public interface UploadListener {
        void onUploadStarted(ImageItem item);
        void onUploadFinished(ImageItem item, File file);
    }
}
