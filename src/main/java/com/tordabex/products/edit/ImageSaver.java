/*
 * Processes each picked bitmap on a background task. A file under the size limit is kept as it is;
 * a larger one is re-encoded as JPEG at falling quality and written to a temp file when the
 * quality dropped. The listener gets onActionDone before the work and onImageAction with the
 * resulting item after it, or null when the file is missing, the input is null, the task is
 * cancelled or the temp write fails.
 */
package com.tordabex.products.edit;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.tordabex.util.MediaHelper;

import timber.log.Timber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver implements ImageSaveCallback {

	private static class SaveImageTask extends AsyncTask<Bitmap, Void, ImageItem> {
		private Uri uri;
		private long size = 0;
		private long timestamp;
		private int index;
		private boolean selected = false;
		private ImageSaveCallback.ImageActionListener callback;

		@Override
		protected ImageItem doInBackground(Bitmap... voids) {
			// A null bitmap or a cancelled task yields null for the listener.
			if (voids == null || voids[0] == null || isCancelled()) {
				return null;
			}
			return processBitmap(voids[0]);
		}

		@Override
		protected void onPreExecute() {
			this.callback.onActionDone(this.selected);
		}

		private SaveImageTask(Uri uri, long timestamp, int index, long size , boolean selected, ImageSaveCallback.ImageActionListener callback) {
			this.uri = uri;
			this.timestamp = timestamp;
			this.index = index;
			this.size = size;
			this.selected = selected;
			this.callback = callback;
		}

		@Override
		protected void onPostExecute( ImageItem uri) {
			this.callback.onImageAction(uri, this.selected);
		}

		private ImageItem processBitmap(Bitmap bitmap) {
			File file = new File(MediaHelper.getFilePath(this.uri));
			if (!file.exists()) {
				Timber.d("Image not exists");
				return null;
			} else if (file.length() < this.size) {
				return new ImageItem(this.selected, this.index, this.uri);
			} else {
				int quality = 100;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Lower the JPEG quality in steps of 5 until the data fits the size limit
				do {
					try {
						stream.flush();
					} catch (IOException e) {
						Timber.e(e);
					}
					stream.reset();
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
					quality -= 5;
				} while (this.size > 0 && quality > 10 && ((long) stream.size()) > this.size);
				boolean wasCompressed = false;
				// A value of 95 means the first encode at 100 already fit, so the original file is
				// used unchanged.
				if (quality < 95) {
					try {
						// The temp file holds JPEG bytes but keeps the source file's extension;
						// the item's uri now points at this copy.
						File tempFile = File.createTempFile(String.valueOf("img_" + this.timestamp + "_"), "." + MediaHelper.getFileExtension(this.uri));
						this.uri = Uri.fromFile(tempFile);
						FileOutputStream outputStream = new FileOutputStream(tempFile);
						outputStream.write(stream.toByteArray());
						outputStream.close();
						wasCompressed = true;
					} catch (IOException e2) {
						Timber.e(e2);
						return null;
					}
				}
				return new ImageItem(this.selected, this.index, this.uri, wasCompressed);
			}
		}
	}

	@Override
	public void onImageProcessed(Bitmap bitmap, Uri uri, long timestamp, int index, long size , boolean selected, ImageSaveCallback.ImageActionListener callback) {
		AsyncTask task = new SaveImageTask(uri, timestamp, index, size, selected, callback);
		task.execute(new Bitmap[]{bitmap});
	}
}
