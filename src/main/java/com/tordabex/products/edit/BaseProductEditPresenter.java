/*
 * Drives the product edit screen. loadData fetches an existing product, or blank data for a new
 * one, on a background task; it parses the reply into productData, refreshes the views and
 * reattaches the listener that re-enables Save. Picked images go through the image saver, which
 * may recompress them, and come back through onImageAction, where each becomes a thumbnail and is
 * queued on the product. saveProduct posts the product JSON. Queued images upload at once for an
 * existing product, or after the server returns the new id. The upload counters are shared with
 * ImageCountRunnable, which reports progress.
 */
package com.tordabex.products.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.base.detail.DetailPresenter;
import com.tordabex.base.detail.DetailView;
import com.tordabex.products.edit.model.Product;
import com.tordabex.products.edit.model.ProductEditData;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.KeyboardUtils;
import com.tordabex.util.MediaHelper;

import timber.log.Timber;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;

public abstract class BaseProductEditPresenter extends DetailPresenter implements ImageSaveCallback.ImageActionListener, ImageUploader.UploadListener {
	private ImageSaveCallback imageSaver;
	private ImageUploader imageUploader;
	/**
	 * Image uri held until applyPendingImage adds it; while it is null, applyPendingImage does
	 * nothing.
	 */
	private Uri pendingUri;
	ProductEditView editView;
	protected ProductEditData productData;
	/**
	 * When true and the current connection's storeGroupId is -1, save asks the view for
	 * confirmation instead of saving directly.
	 */
	protected boolean reloadPending = false;
	/**
	 * uploadedCount counts uploads started and processedCount counts uploads finished;
	 * ImageCountRunnable resets both to zero once they are equal.
	 */
	protected int uploadedCount = 0;
	protected int processedCount = 0;
	protected Product product;
	/**
	 * Re-enables Save on any product change; the load task detaches it while server data is
	 * parsed.
	 */
	protected Product.ChangeListener productListener = new ProductChangeCallback( this);

	protected static class ProductLoadTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
		private ProductEditView view;
		private ProductEditData productData;
		public Product product;
		private Product.ChangeListener listener;
		private BaseProductEditPresenter parent;

		public ProductLoadTask( ProductEditView view2, ProductEditData productData2, Product.ChangeListener productListener, BaseProductEditPresenter parent) {
			this.view = view2;
			this.productData = productData2;
			this.product = this.productData.getProduct();
			this.listener = productListener;
			this.parent = parent;
		}

		protected void onPreExecute() {
			this.view.showProgress();
		}

		protected ErrorInfo doInBackground(QueryParams... params) {
			ServerConnection serverConnection = new ServerConnection();
			serverConnection.setStoreConfig( MainApp.getInstance().getCurrentConnection());
			serverConnection.setParams(params[0]);
			// Only params[0] is sent; any further arguments are ignored.
			return serverConnection.requestModule();
		}

		@Override
		protected void onPostExecute( ErrorInfo result) {
			this.view.hideProgress();
			// Detached first so that filling fields from the server reply does not enable Save; it
			// is reattached only in the successful parse branch.
			this.product.setChangeListener(null);
			// A null result, an error, or a reply without JSON all show the empty state and return
			// early, so cancelUpload is not reached.
			if (result == null) {
				this.view.showEmpty();
				this.view.setContentVisible(false);
				return;
			} else if (result.hasError()) {
				this.view.showToastMessage(ConnectionErrorHandler.getInstance().getErrorMessage(result.errorId));
				this.view.showEmpty();
				this.view.setContentVisible(false);
				Timber.e("Product details" + result.title);
				return;
			} else if (result.jsonObject == null) {
				this.view.showEmpty();
				this.view.setContentVisible(false);
				return;
			} else {
				String errorMsg = null;
				try {
					// The server may put an error code under key "0"; only
					// "product_not_assigned_to_shop" blocks loading, and any other value or a
					// missing key is parsed as product data.
					if (result.jsonObject.has("0")) {
						errorMsg = result.jsonObject.getString("0");
					}
				} catch (JSONException e) {
					Timber.e(e);
				}
				if (errorMsg == null || !errorMsg.equals("product_not_assigned_to_shop")) {
					this.productData.parseData(result.jsonObject);
					this.parent.refreshViews();
					this.product.setChangeListener(this.listener);
					this.view.setContentVisible(true);
				} else {
					this.view.showSnackbar(this.view.getHostActivity().getString(R.string.msg_error_product_not_assigned));
					this.view.setContentVisible(false);
					this.view.showEmpty();
				}
			}
			// Reached only after a JSON body arrived, whether it was parsed or rejected.
			this.view.cancelUpload();
		}
	}

	protected static class ProductSaveTask extends AsyncTask<QueryParams, Void, ErrorInfo> {
		private ProductEditView view;
		private SaveResultCallback callback;

		public ProductSaveTask( ProductEditView view2, SaveResultCallback callback2) {
			this.view = view2;
			this.callback = callback2;
		}

		protected void onPreExecute() {
			this.view.showProgress();
			this.view.setSaveEnabled(false);
		}

		protected ErrorInfo doInBackground(QueryParams... params) {
			ServerConnection connection = new ServerConnection();
			connection.setStoreConfig( MainApp.getInstance().getCurrentConnection());
			connection.setParams(params[0]);
			connection.disableRetry();
			connection.setHttpMethod("POST");
			return connection.requestModule();
		}

		protected void onPostExecute(ErrorInfo result) {
			this.view.hideProgress();
			// On a null or bodiless reply Save stays disabled; only the "error" branch turns it
			// back on, and a reply with neither "success" nor "error" changes nothing beyond
			// hiding progress.
			if (result == null || result.jsonObject == null) {
				this.view.showToastMessage(this.view.getHostActivity().getResources().getString(R.string.err_operation_error));
			} else if (result.jsonObject.optBoolean("success")) {
				this.view.showToastMessage(MainApp.getInstance().getResources().getString(R.string.msg_operation_completed));
				// Only a reply that carries product_id triggers the saved callback and
				// cancelUpload.
				if (result != null && result.jsonObject.has("product_id")) {
					this.callback.onProductSaved(result.jsonObject.optString("product_id"));
					this.view.cancelUpload();
				}
			} else if (result.jsonObject.has("error")) {
				String error = result.jsonObject.optString("error");
				if (!error.isEmpty()) {
					this.view.showToastMessage(error);
				}
				this.view.setSaveEnabled(true);
			}
		}
	}

	public BaseProductEditPresenter(DetailView view) {
		super(view);
		this.editView = (ProductEditView) view;
		this.imageSaver = new ImageSaver();
		this.imageUploader = new ImageUploader2();
	}

	/**
	 * Decodes in two passes: the first reads only the bounds to pick a sample size, and the second
	 * opens a fresh stream, because the first stream has been consumed. It returns null when the
	 * uri cannot be opened.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		try {
			InputStream stream = this.editView.getHostActivity().getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, options);
			options.inSampleSize = calculateSampleSize(options);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeStream(this.editView.getHostActivity().getContentResolver().openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			Timber.e(e);
			return null;
		}
	}

	// Halves the decoded size while both halves stay above about 100dp in pixels
	private int calculateSampleSize( BitmapFactory.Options options) {
		// ppi is about 100dp in pixels; for example, xdpi 320 gives round(32000/160) = 200. A
		// 1600x1200 image has halves 800x600, and the sample size doubles while both 800/s and
		// 600/s exceed 200, so 1 becomes 2 and then 4, then stops at 200/150, giving a 400x300
		// decode.
		int ppi = Math.round((this.editView.getHostActivity().getResources().getDisplayMetrics().xdpi * 100.0f) / 160.0f);
		int sampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > ppi || width > ppi) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while (halfHeight / sampleSize > ppi && halfWidth / sampleSize > ppi) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	/**
	 * Builds a 100dp square thumbnail with 4dp side margins and a border drawable, using the
	 * application context.
	 */
	private ImageView createImageView() {
		int parentDimPx = MediaHelper.dpToPx(100, this.editView.getHostActivity().getResources());
		int marginPx = MediaHelper.dpToPx(4, this.editView.getHostActivity().getResources());
		ImageView imageView = new ImageView(this.editView.getHostActivity().getApplication());
		LinearLayout.LayoutParams imParams = new LinearLayout.LayoutParams(parentDimPx, parentDimPx);
		imParams.setMargins(marginPx, 0, marginPx, 0);
		imageView.setLayoutParams(imParams);
		// setBackground exists from API 16; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			imageView.setBackground(ContextCompat.getDrawable(this.editView.getHostActivity().getApplication(), R.drawable.image_border));
		} else {
			imageView.setBackgroundDrawable(ContextCompat.getDrawable(this.editView.getHostActivity().getApplication(), R.drawable.image_border));
		}
		return imageView;
	}

	/**
	 * Does nothing with no queued images; ImageUploader2 clears the queue after handing each image
	 * to a thread, so images are not sent twice.
	 */
	private void uploadImages() {
		if (!this.product.getAddedImages().isEmpty()) {
			this.imageUploader.uploadImages(this.editView.getHostActivity(), Long.valueOf(this.product.getId()), this.product.getAddedImages(), this);
		}
	}

	public void setPendingUri( Uri mPendingUri) {
		this.pendingUri = mPendingUri;
	}

	@Override
	public void loadData() {
		this.editView.setSaveEnabled(false);
		QueryParams params = new QueryParams();
		// An id above 0 means an existing product; 0 or below requests blank data for a new
		// product.
		if (this.product.getId() > 0) {
			params.put("call_function", "get_product_to_edit");
			params.put("product_id", String.valueOf(this.product.getId()));
		} else {
			params.put("call_function", "get_data_for_new_product");
		}
		this.task = new ProductLoadTask( this.editView, this.productData, this.productListener, this);
		this.task.execute(new QueryParams[]{params});
	}

	public void save() {
		KeyboardUtils.hideKeyboard(this.editView.getHostActivity(), this.editView.getRootWindowToken());
		if (this.reloadPending && MainApp.getInstance().getCurrentConnection().storeGroupId == -1) {
			this.editView.showSaveConfirmation();
		} else {
			saveProduct();
		}
	}

	public void saveProduct() {
		// An empty name or quantity stops the save silently, with Save left enabled so the user
		// can retry.
		if (isProductIncomplete(this.product)) {
			this.editView.setSaveEnabled(true);
			return;
		}
		QueryParams params = new QueryParams();
		params.put("call_function", this.product.getId() > 0 ? "update_product" : "add_product");
		params.put("product", this.product.parseToJson().toString());
		ProductSaveTask saveTask = new ProductSaveTask( this.editView, new SaveResultCallback() {
			@Override
			public void onProductSaved(String productId) {
				// The new id arrives as a string; Integer.valueOf throws NumberFormatException if
				// it is not numeric.
				product.setId(Integer.valueOf(productId).intValue());
				uploadImages();
			}
		});
		// An existing product uploads images alongside the save request. A new product (id 0)
		// waits: a reply like {"success":true,"product_id":"57"} sets the id to 57, and then the
		// upload runs.
		if (this.product.getId() > 0) {
			uploadImages();
		}
		saveTask.execute(new QueryParams[]{params});
	}

	public void applyPendingImage() {
		applyPending(false);
	}

	private void applyPending(boolean isLazy) {
		if (this.pendingUri != null) {
			addImage(this.pendingUri, isLazy);
		}
	}

	/**
	 * Images already on the server are shown by views whose id is above -1, and they are recorded
	 * as deleted by that id. Newly added thumbnails keep View.NO_ID (-1), so they are found
	 * through their ImageItem tag, and the first queued item with the same id is removed.
	 */
	public void removeImage( View view) {
		if (view.getId() > -1) {
			this.product.setDeletedImages(String.valueOf(view.getId()));
		} else {
			ImageItem image = (ImageItem) view.getTag();
			if (image != null) {
				Iterator<ImageItem> iterator = this.product.getAddedImages().iterator();
				while (iterator.hasNext()) {
					ImageItem item = iterator.next();
					if (item.getId() == image.getId()) {
						this.product.removeAddedImage(item);
						break;
					}
				}
			}
		}
		view.setVisibility(View.GONE);
		this.editView.setSaveEnabled(true);
	}

	public void addImage(Uri pendingUri) {
		addImage(pendingUri, false);
	}

	public void addImage(Uri uri, boolean isLazy) {
		try {
			// Decodes the full bitmap on the calling thread. The product id fills the saver's
			// timestamp slot, the current queue size becomes the new item's index, and the store's
			// maximum upload size is the compression limit.
			this.imageSaver.onImageProcessed(MediaStore.Images.Media.getBitmap(MainApp.getInstance().getContentResolver(), uri), uri, Long.valueOf(this.product.getId()), this.product.getAddedImages().size(), this.productData.getMaxFileUploadInBytes(), isLazy, this);
		} catch (IOException e) {
			Timber.e(e);
		}
	}

	@Override
	public void onActionDone(boolean isLazy) {
		if (!isLazy) {
			this.editView.showImageProgress();
		}
	}

	@Override
	public void onImageAction( ImageItem image, boolean isLazy) {
		if (!isLazy) {
			this.editView.hideImageProgress();
		}
		ImageView iv = createImageView();
		iv.setImageBitmap(decodeBitmap(image.getUri()));
		iv.setTag(image);
		this.editView.bindImageMenu(iv);
		this.editView.addImageView(iv);
		this.product.setAddedImage(image);
	}

	private boolean isProductIncomplete( Product product) {
		return product.getName().isEmpty() || product.getQuantity().isEmpty();
	}

	@Override
	public void onUploadStarted( ImageItem item) {
		this.uploadedCount++;
		this.editView.showUploadProgress();
		this.editView.setUploadCount(this.uploadedCount);
	}

	@Override
	public void onUploadFinished( ImageItem image, File imageFile) {
		// Runs on the upload worker thread, so the view update is posted to the UI thread.
		this.processedCount++;
		this.editView.getHostActivity().runOnUiThread(new ImageCountRunnable(this));
	}

	public abstract void showProgress(int i);

	public abstract void refreshViews();

	interface SaveResultCallback {
		void onProductSaved(String productId);
	}
}
