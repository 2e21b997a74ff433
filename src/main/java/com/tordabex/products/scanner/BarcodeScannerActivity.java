/*
 * An invisible step between a caller and the scanner screen: it starts the scanner, takes the
 * scanned code, runs a product lookup in SearchTask and then finishes with the result. The task
 * survives rotation as the non-configuration instance. On recreation its activity field is pointed
 * at the new instance, so onPostExecute finishes the live activity. A scan that is cancelled or
 * yields no code ends this activity with RESULT_CANCELED.
 */
package com.tordabex.products.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tordabex.ProductService;
import com.tordabex.activity.barcode.SimpleBarcodeScannerActivity;
import com.tordabex.products.ProductModel;

import java.util.ArrayList;

/**
 * Scans a barcode, looks the product up on the store (search_products) and returns it in the
 * "barcode" extra as a list of ProductModel; a code without a product comes back as a "Not found"
 * model carrying the barcode.
 */
public class BarcodeScannerActivity extends Activity {

    private SearchTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is non-null only after a configuration change while a lookup was running; rebinding
        // here keeps onPostExecute from calling setResult on the destroyed instance.
        task = (SearchTask) getLastNonConfigurationInstance();
        if (task != null) {
            task.activity = this;
        }
        // On recreation the scanner is already open and its result still comes here.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, SimpleBarcodeScannerActivity.class);
            // The caller's extras are forwarded, so the scanner gets whatever options this
            // activity was started with.
            intent.putExtras(getIntent());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing barcode extra counts the same as a cancelled scan.
        if (resultCode != RESULT_OK || data == null || data.getStringExtra("barcode") == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The task is kept in the field so onRetainNonConfigurationInstance can hand it to the
        // next instance.
        task = new SearchTask(this);
        task.execute(data.getStringExtra("barcode"));
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return task;
    }

    /**
     * Runs the product lookup off the main thread, then returns the result to the caller.
     */
    static class SearchTask extends AsyncTask<String, Void, ProductModel> {
        /**
         * Not final, because onCreate swaps in the recreated activity; as a static nested class
         * the task holds no hidden reference to the activity that created it.
         */
        BarcodeScannerActivity activity;

        SearchTask(BarcodeScannerActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ProductModel doInBackground(String... codes) {
            // Runs on a worker thread; the activity is passed to the service along with the code.
            return ProductService.getInstance().searchProduct(activity, codes[0]);
        }

        @Override
        protected void onPostExecute(ProductModel product) {
            // The single product is wrapped in a list because the result extra is a parcelable
            // array list.
            ArrayList<ProductModel> products = new ArrayList<>();
            products.add(product);
            Intent result = new Intent();
            result.putParcelableArrayListExtra("barcode", products);
            activity.setResult(RESULT_OK, result);
            activity.finish();
        }
    }
}
