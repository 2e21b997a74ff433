/*
 * A lazy singleton for the order screen's invoice work. printInvoice starts an InvoiceTask that,
 * on a worker thread, asks the connector for the PDF, decodes it and writes it as
 * invoice_<orderId>.pdf in Downloads. Back on the main thread, the task opens the print dialog
 * with that file or reports the failure. The task keeps the application context for toasts and
 * strings, and the activity for the connection, error handling and starting the print screen.
 */
package com.tordabex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.view.Menu;
import android.widget.Toast;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.PrintDialogActivity;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import timber.log.Timber;

/**
 * Invoice actions of an order: the order screen's invoice menu items, and fetching an order's invoice PDF from
 * the connector (call "get_invoice_pdf" with "order_id"; the reply's "invoice" holds the PDF as Base64), saving it
 * to the Downloads folder and opening it in the print dialog.
 */
public class OrderActions {
    private static OrderActions instance;

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized OrderActions getInstance() {
        if (instance == null) {
            instance = new OrderActions();
        }
        return instance;
    }

    /** The items the order screen handles under these ids: change status and print, and print the invoice. */
    public void addMenuItems(Menu menu, Context context) {
        menu.add(Menu.NONE, 134343434, Menu.NONE, context.getString(R.string.change_order_status_and_print_invoice));
        menu.add(Menu.NONE, 143434343, Menu.NONE, context.getString(R.string.print_invoice));
    }

    public void printInvoice(int orderId, Context context, Activity activity) {
        // The application context is taken so the task's toasts and strings do not depend on the
        // activity; the activity is still passed for the connection and the print screen.
        new InvoiceTask(orderId, context.getApplicationContext(), activity).execute();
    }

    private static class InvoiceTask extends AsyncTask<Void, Void, File> {
        private final int orderId;
        private final Context context;
        private final Activity activity;
        /**
         * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground, so the value is visible there.
         */
        private ErrorInfo result;

        InvoiceTask(int orderId, Context context, Activity activity) {
            this.orderId = orderId;
            this.context = context;
            this.activity = activity;
        }

        @Override
        protected File doInBackground(Void... params) {
            QueryParams queryParams = new QueryParams();
            queryParams.put("call_function", "get_invoice_pdf");
            queryParams.put("order_id", String.valueOf(orderId));
            ServerConnection connection = new ServerConnection();
            connection.setActivity(activity);
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(queryParams);
            result = connection.requestModule();
            // A missing reply object or an empty invoice field returns null; onPostExecute then
            // uses result to tell a server error from an empty reply.
            if (result.jsonObject == null || result.jsonObject.optString("invoice").isEmpty()) {
                return null;
            }
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The name depends only on the order id, so printing the same order again overwrites
            // the earlier file.
            File file = new File(folder, "invoice_" + orderId + ".pdf");
            try {
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // stream throws IOException and the catch below returns null.
                folder.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Base64.decode throws IllegalArgumentException on malformed input, which is
                    // why that exception is caught together with IOException.
                    out.write(Base64.decode(result.jsonObject.optString("invoice"), Base64.DEFAULT));
                }
                return file;
            } catch (IOException | IllegalArgumentException e) {
                Timber.e(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Example: a reply with hasError true goes to ConnectionErrorHandler, while a
            // successful reply without invoice text, or a failed write, shows the generic
            // operation error toast.
            if (file == null) {
                if (result != null && result.hasError()) {
                    new ConnectionErrorHandler(context, activity).handleResponse(result);
                } else {
                    Toast.makeText(context, R.string.err_operation_error, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            String title = context.getString(R.string.order_act_invoice) + " " + orderId;
            Intent intent = new Intent(activity, PrintDialogActivity.class);
            // A file URI with the PDF MIME type tells the print dialog what to render.
            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            try {
                // The title is URL-encoded, so spaces become +; UTF-8 is always supported, so the
                // plain-title branch is not reached in practice.
                intent.putExtra("title", URLEncoder.encode(title, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                intent.putExtra("title", title);
            }
            activity.startActivity(intent);
        }
    }
}
