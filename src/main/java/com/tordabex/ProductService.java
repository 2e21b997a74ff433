/*
 * Makes product calls to the store API through ServerConnection using the current store
 * connection. One call searches by barcode and returns the first match as a ProductModel; the
 * other uploads an image as multipart. Both build QueryParams with a call_function name, configure
 * a ServerConnection and call requestModule.
 */
package com.tordabex;

import android.app.Activity;

import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.products.ProductModel;
import com.tordabex.products.edit.ImageItem;
import com.tordabex.util.ResponseParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import timber.log.Timber;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductService {	
	private static ProductService instance;
		
	private ProductService() {
	}	
	
	public static ProductService getInstance() {
		if (instance == null)
			instance = new ProductService();
		return instance;
	}
	
	/**
	 * A connection error returns a model named "No connection", and a response with no usable
	 * match returns one named "Not found"; both carry the barcode.
	 */
	public ProductModel searchProduct(Activity activity, String barcode) {
		QueryParams params = new QueryParams();
		params.put("call_function", "search_products");
		params.put("show", String.valueOf(25));
		// An empty barcode sends no search value, so only the limit of 25 and the thumbnail flag
		// go out. The searched fields are ean13 and upc, plus isbn when the store's app version
		// compares at or above "1.7".
		if (!barcode.isEmpty()) {
			params.put("val", barcode);
			if (ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.7") >= 0) {
				params.put("params", "ean13|upc|isbn");
			} else {
				params.put("params", "ean13|upc");
			}
		}
		// Thumbnails are requested only when showProductThumb is exactly 1.
		if (1 != MainApp.getInstance().getCurrentConnection().showProductThumb)
			params.put("without_thumbnails", "1");
		ServerConnection connection = new ServerConnection();
		connection.setActivity(activity);
		connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());		
		connection.setParams(params);
		connection.setStatsEnabled(true);

		ErrorInfo errorInfo = connection.requestModule();
		if (errorInfo.hasError()) {
			ProductModel result = new ProductModel(barcode);
			result.setName("No connection");
			return result;
		}
		// The connection returned with the response replaces the current one, so later calls use
		// it.
		MainApp.getInstance().setCurrentConnection(errorInfo.connection);
		JSONArray productArr = null;
		JSONObject maObj = errorInfo.jsonObject;
		try {
			if (maObj.has("products")) {
				productArr = maObj.getJSONArray("products");
			}
		} catch (JSONException e) {
			Timber.e(e);
		}
		// Only the first product in the array is used; JSON or Gson errors are logged and fall
		// through to "Not found".
		if (productArr != null && productArr.length() > 0) {
			Gson gson = new Gson();
			try {
				ProductModel product = gson.fromJson(productArr.getJSONObject(0).toString(),
					ProductModel.class);
				product.setBarcode(barcode);
				return product;
			} catch (JSONException e) {
				Timber.e(e);
			} catch (JsonSyntaxException e) {
				Timber.e(e);
			}
		}
		ProductModel result = new ProductModel(barcode);
		result.setName("Not found");
		return result;
	}
	
	/**
	 * Uploads a new product image via the update_product call
	 */
	public void uploadProductImage(Activity activity, long productId, ImageItem imgItem, File imgFileCopy) {
		// The product JSON carries product_id and, for a new image item, main_image; the file is
		// sent as the multipart field "image".
		JSONObject prodObj = new JSONObject();
		ServerConnection connection = new ServerConnection();
		connection.setActivity(activity);
		connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
		QueryParams params = new QueryParams();
		params.put("call_function", "update_product");
		try {
			prodObj.put("product_id", productId);
			if (imgItem.isNew()) {
				// Set main thumbnail
				prodObj.put("main_image", 1);
			}
			// Upload new image
			Map<String, File> fileUploads = new HashMap<String, File>();
			fileUploads.put("image", imgFileCopy);
			connection.setHttpMethod("MULTIPART");
			connection.setUploadFiles(fileUploads);
		} catch (JSONException e) {
			Timber.e(e);
		}
		try {
			// If serialization runs out of memory, the error is logged and the upload stops before
			// any request is made.
			params.put("product", prodObj.toString());
		} catch (OutOfMemoryError e) {
			Timber.e(e);
			return;
		}
		connection.setParams(params);
		// Statistics are turned off for uploads, unlike searches.
		connection.setStatsEnabled(false);

		connection.requestModule();
	}	
}
