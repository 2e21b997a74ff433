/*
 * Carries one image's upload arguments onto a worker thread and runs ImageUploader2.uploadImage
 * there. Both the upload and its onUploadFinished callback therefore run off the UI thread.
 */
package com.tordabex.products.edit;

import android.app.Activity;

class UploadRunnable implements Runnable {
	final Activity activity;
	final ImageUploader.UploadListener callback;
	final ImageItem image;
	final ImageUploader2 owner;
	final long id;

	 UploadRunnable( ImageUploader2 owner, Activity activity, long id, ImageItem image, ImageUploader.UploadListener callback) {
		super();
		this.owner = owner;
		this.activity = activity;
		this.id = id;
		this.image = image;
		this.callback = callback;
	}

	@Override
	public void run() {
		ImageUploader2.uploadImage(this.activity, this.id, this.image, this.callback);
	}
}
