/*
 * Uploads each queued image on its own new thread through ProductService. The listener is told
 * when each one is started and, from the worker thread, when each one finishes; the list is
 * emptied once every image has been handed out.
 */
package com.tordabex.products.edit;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.tordabex.ProductService;
import com.tordabex.util.MediaHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

public class ImageUploader2 implements ImageUploader {

	static void uploadImage( Activity activity, long id, ImageItem image, ImageUploader.UploadListener callback) {
		File imageFile = new File(MediaHelper.getFilePath(image.getUri()));
		ProductService.getInstance().uploadProductImage(activity, id, image, imageFile);
		// Called on the worker thread after uploadProductImage returns, with no check of the
		// upload's outcome.
		callback.onUploadFinished(image, imageFile);
	}

	@Override
	public void uploadImages( Activity activity, long id, List<ImageItem> list, ImageUploader.UploadListener callback) {
		ThreadPerTaskExecutor executor = new ThreadPerTaskExecutor();
		for (ImageItem item : list) {
			executor.execute(new UploadRunnable( this, activity, id, item, callback));
			callback.onUploadStarted(item);
		}
		// This list is the product's added-images queue, so clearing it stops the same images from
		// uploading on the next save.
		list.clear();
	}

	private static class ThreadPerTaskExecutor implements Executor {
		private ThreadPerTaskExecutor() {
		}

		@Override
		public void execute(@NonNull Runnable runnable) {
			new Thread(runnable).start();
		}
	}
}
