/*
 * Posted to the UI thread after each finished upload. It shows the processed count and, once that
 * equals the started count, reports completion and zeroes both counters for the next batch.
 */
package com.tordabex.products.edit;

class ImageCountRunnable implements Runnable {
	final BaseProductEditPresenter presenter;

	ImageCountRunnable(BaseProductEditPresenter baseProductEditPresenter) {
		super();
		this.presenter = baseProductEditPresenter;
	}

	@Override
	public void run() {
		this.presenter.editView.setUploadProgress(this.presenter.processedCount);
		if (this.presenter.processedCount == this.presenter.uploadedCount) {
			this.presenter.editView.showUploadFinished();
			this.presenter.processedCount = 0;
			this.presenter.uploadedCount = 0;
		}
	}
}
