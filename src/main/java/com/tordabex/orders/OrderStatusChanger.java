/*
 * Lets the user pick a new status for one order and sends that change to the store server.
 * loadStatuses is the entry point. If statuses were already checked today, it shows a
 * single-choice dialog built from statuses cached in the local database. Otherwise
 * LoadStatusesTask fetches them, and storeStatuses replaces the cached rows for the current
 * connection and then opens the dialog. ChangeStatusTask posts the chosen status and, on success,
 * updates the order and notifies the open fragments. The busy flag, the progress dialog and
 * selectedStatus are shared across these steps, and selectedStatus must hold a code and a name
 * before changeStatus runs.
 */
package com.tordabex.orders;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.ParentActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.base.OrderCallback;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.database.StoreStatusDao;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.ResponseParser;
import com.tordabex.widgets.StatusItem;
import timber.log.Timber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusChanger {
    Context context;
    Activity activity;
    OrderModel order;
    /**
     * Dialog currently built. loadStatuses does nothing while it is showing, and showStatusDialog
     * cancels an old one before replacing it.
     */
    AlertDialog statusDialog;
    /**
     * Created in the onPreExecute of each task and dismissed at each place where busy is cleared.
     */
    ProgressDialog progressDialog;
    /**
     * Status chosen for the change, read through its "code" and "name" keys. changeStatus and
     * ChangeStatusTask dereference it, so it must be set before either runs.
     */
    ContentValues selectedStatus;
    /**
     * Set by loadStatuses and cleared at every end of a load or a change: dialog shown, no
     * statuses, task finished or task cancelled. Repeated taps therefore start only one load.
     */
    boolean busy = false;

    public OrderStatusChanger(Context context, Activity activity, OrderModel order) {
        this.context = context;
        this.activity = activity;
        this.order = order;
    }


    /**
     * Sends the change with notify_customer "0" and an empty comment. selectedStatus must already
     * be set.
     */
    final void changeStatusWithoutNotify() {
        changeStatus(0, "");

    }


    /**
     * Builds the rows from the statuses stored for the current connection. It pre-checks the row
     * whose code equals the order's current status code: the last match if codes repeat, and no
     * row if the order has no code. Every path out of this method dismisses the progress dialog
     * and clears busy.
     */
    private void showStatusDialog() {
        Timber.i("Create change order status dialog");
        List<ContentValues> statuses;
        StoreStatusDao statusDao = new StoreStatusDao(context);
        statuses = statusDao.getByConnection(MainApp.getInstance().getCurrentConnection().connectionId);

        // With no cached statuses the load ends with an error instead of an empty dialog.
        if (statuses == null || statuses.size() <= 0) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            busy = false;

            new ConnectionErrorHandler(context, activity).showError(1555565);
            Timber.w("No store statuses found");
            return;
        }

        StatusItem[] selectionItems = new StatusItem[statuses.size()];
        String[] chunks = new String[statuses.size()];
        String currentCode = order.getStatus_code();
        int selected=-1;

        for (int i = 0; i < statuses.size(); i++) {
            ContentValues cv = statuses.get(i);
            chunks[i] = cv.get("name").toString();
            selectionItems[i] = new StatusItem(cv.get("name").toString(), cv.get("code").toString());
            if(currentCode!=null && currentCode.equals(cv.get("code").toString())) selected=i;
        }

        // Only one status dialog is kept, so a still-visible earlier one is cancelled before
        // statusDialog is replaced.
        if (statusDialog != null && statusDialog.isShowing()) {
            statusDialog.cancel();
        }

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        builder.setTitle(context.getResources().getString(R.string.change_status));
        builder.setTitle(R.string.str_orders_statuses);

        // the neutral button's listener is set after show() so the dialog stays open on refresh
        builder.setNeutralButton(R.string.btn_refresh, null);
        // The selected index, -1 when no code matched, tells the adapter which row to check when
        // rows are drawn.
        final StatusChoiceAdapter statusChoiceAdapter = new StatusChoiceAdapter(context, R.layout.my_select_dialog_singlechoice, selectionItems, selected);
        builder.setAdapter(statusChoiceAdapter, null);


        final List<ContentValues> finalStatuses = statuses;
        // The apply listener receives the same list, in the same order, that the rows were built
        // from.
        builder.setPositiveButton(context.getResources().getString(R.string.btn_apply), new SelectionDialogListener(this,finalStatuses ));

        statusDialog = builder.create();
        // The list view comes from the created dialog, so its single-choice mode and item listener
        // can be set before show().
        final ListView select = statusDialog.getListView();
        select.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        select.setOnItemClickListener(new ItemClickListener(this, statusChoiceAdapter));


        statusDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        statusDialog.setCanceledOnTouchOutside(true);
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // busy is cleared before show(). If show() throws BadTokenException, the error is only
        // logged.
        busy = false;
        try {
            statusDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Timber.e(e);
        }
        statusDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new CheckStatusClickListener(this));

    }

    /**
     * The call is ignored while a load is in progress or the dialog is open. The preference key is
     * per connection: connection id 3 gives "last_statuses_check_3", the same key LoadStatusesTask
     * writes after a non-empty fetch.
     */
    public void loadStatuses() {
        if (!busy && (statusDialog == null || !statusDialog.isShowing())) {
            busy = true;
            String pref = "last_statuses_check_" + MainApp.getInstance().getCurrentConnection().connectionId;
            AppHelper appHelper = AppHelper.getInstance();
            // statuses already fetched today are taken from the local database
            if (appHelper.isDateSavedToday(pref)) {
                showStatusDialog();
            } else {
                new LoadStatusesTask().execute();
            }

        }
    }


    /**
     * Turns the server array into rows tagged with the current connection id, mapping st_id to
     * code and st_name to name. An entry lacking either field is logged and skipped. Null or empty
     * input ends the load with the same error as an empty cache.
     */
    private void storeStatuses(final JSONArray statusesJson) {
        Timber.i("Add order statuses");
        if (statusesJson != null && statusesJson.length() > 0) {

            List<ContentValues> statusesCvList= new ArrayList<ContentValues>();

            for (int i = 0; i < statusesJson.length(); i++) {
                try {
                    JSONObject tempJsonObject = statusesJson.getJSONObject(i);
                    ContentValues cv= new ContentValues();
                    cv.put("conn_id", MainApp.getInstance().getCurrentConnection().connectionId);
                    cv.put("code", tempJsonObject.getString("st_id"));
                    cv.put("name", tempJsonObject.getString("st_name"));
                    statusesCvList.add(cv);
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }

            StoreStatusDao statusDao = new StoreStatusDao(context);
            // Existing rows for this connection are deleted before the insert, so the cache is
            // replaced rather than merged.
            statusDao.deleteByConnection(MainApp.getInstance().getCurrentConnection().connectionId);

            statusDao.insertAll(statusesCvList);

            // The dialog re-reads the database instead of using the parsed list, so it shows what
            // was just stored.
            showStatusDialog();

        } else {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            busy = false;

            new ConnectionErrorHandler(context, activity).showError(1555565);
            Timber.w("No store statuses found");
        }


    }


    /**
     * Builds the set_order_action request for the order with the selected status code. The comment
     * is URL-encoded as UTF-8, so "Paid in full" becomes "Paid+in+full"; if encoding throws, the
     * raw text is sent. notify is sent as its string value, so 1 sends "1".
     */
    private void changeStatus(int notify, String meessage) {
        Timber.i("Change order status request");
        String comment = meessage;
        try {
            comment = URLEncoder.encode(meessage, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
        }

        String statusCode = selectedStatus.get("code").toString();

        QueryParams params = new QueryParams();
        params.put("call_function", "set_order_action");
        params.put("order_id", order.getId_order());
        params.put("new_status", statusCode);
        params.put("action", "change_status");
        params.put("notify_customer", String.valueOf(notify));
        params.put("change_order_status_comment", comment);
        new ChangeStatusTask().execute(params);
    }

    /**
     * Sends the status change once, with retry disabled, and applies the result on the UI thread.
     */
    private class ChangeStatusTask extends AsyncTask<QueryParams, Void, ErrorInfo> {

        @Override
        protected ErrorInfo doInBackground(QueryParams... params) {
            ServerConnection connection = new ServerConnection();
            connection.setActivity(activity);
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(params[0]);
            connection.disableRetry();
            connection.setStatsEnabled(true);
            return connection.requestModule();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled request clears the progress dialog and busy so that loadStatuses can run
            // again.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            busy = false;

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.wg_loading));
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(ErrorInfo errorInfo) {
            // The progress dialog and busy are reset before any result check, so each completed
            // request ends the busy state, including the early return below.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            busy = false;

            // This error id ends handling with no toast and no order update.
            if (errorInfo.errorId == 1555578) return;

            // status_name holds the status code and status_label holds the display name, both read
            // from the selection when the request completes.
            String status_name = selectedStatus.get("code").toString();
            String status_label = selectedStatus.get("name").toString();

            // A null JSON body is treated as a failure and shows the generic error toast.
            if (errorInfo.jsonObject != null) {
                try {
                    if (errorInfo.jsonObject.has("success")) {
                        Timber.i("Change order status success");
                        // The local order gets the new status only once the store reports success.
                        order.setStatus_code(status_name);
                        order.setOrd_status(status_label);
                        OrderCallback orderCallback;
                        // Which activity type hosts the details fragment is decided by the pane mode.
                        // A different host activity would fail this cast.
                        if (!MainApp.getInstance().isTwoPane()) {
                            orderCallback = (OrderCallback) ((OnePaneActivity) activity).getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment");
                        } else {
                            orderCallback = (OrderCallback) ((TwoPaneActivity) activity).getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment");
                        }
                        if (orderCallback != null) {
                            orderCallback.onOrderLoaded(order);
                        }
                        // The orders list fragment is found through the app-wide fragment manager,
                        // which may be null, rather than through this activity.
                        FragmentManager fragmentManager = MainApp.getInstance().getFragmentManager();
                        if (fragmentManager != null) {
                            orderCallback = (OrderCallback) fragmentManager.findFragmentByTag("ordersFragment");
                            if (orderCallback != null) {
                                orderCallback.onOrderLoaded(order);
                            }
                        }
                        // Looked up through context, which must be an AppCompatActivity. The tag
                        // is matched exactly as written.
                        orderCallback = (OrderCallback) ((AppCompatActivity)context).getSupportFragmentManager().findFragmentByTag("CustomerDetailsFrahment");
                        if (orderCallback != null) {
                            orderCallback.onOrderLoaded(order);
                        }
                        ((ParentActivity) activity).showToast(context.getResources().getString(R.string.msg_operation_completed));
                    } else if (errorInfo.jsonObject.has("error")) {
                        // The server's error text is shown only when it is non-empty.
                        String error = errorInfo.jsonObject.getString("error");
                        if (!error.isEmpty()) {
                            ((ParentActivity) activity).showToast(error);
                        }
                    }

                } catch (JSONException e) {
                    // A JSONException here is only logged, and the user sees no toast.
                    Timber.e(e);
                }
            } else {
                ((ParentActivity) activity).showToast(context.getResources().getString(R.string.err_operation_error));
            }
        }

    }


    /**
     * Fetches statuses from the server. onPostExecute records today's check time before storing,
     * but only when the fetch returned statuses, so a failed or empty fetch is tried again later.
     */
    class LoadStatusesTask extends AsyncTask<Void, Void, JSONArray> {
        /**
         * Requests get_orders_statuses and parses the reply into an array. Unlike
         * ChangeStatusTask, retry is not disabled here.
         */
        @Override
        protected JSONArray doInBackground(Void... params) {
            QueryParams qParams = new QueryParams();
            qParams.put("call_function", "get_orders_statuses");

            ServerConnection connection = new ServerConnection();
            connection.setActivity(activity);
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(qParams);
            connection.setStatsEnabled(true);
            return ResponseParser.parseJsonArray(connection.requestModule());

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            busy = false;

        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.wg_loading));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            // Same key that loadStatuses checks with isDateSavedToday.
            String pref = "last_statuses_check_" + MainApp.getInstance().getCurrentConnection().connectionId;
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            long mills = cal.getTimeInMillis();
            PreferenceController preferenceController = new PreferenceController(context);
            if (jsonArray != null && jsonArray.length() > 0) {
                preferenceController.setLong(pref, mills);
            }

            // Called even for a null or empty array, in which case storeStatuses shows the error
            // and clears busy.
            storeStatuses(jsonArray);

        }
    }

    /**
     * Single-choice row adapter for the status dialog. Each row shows the status name, coloured by
     * its code.
     */
    public class StatusChoiceAdapter extends ArrayAdapter<StatusItem> {


        private StatusItem[] statuses;
        /**
         * Row to show as checked; -1 means none.
         */
        int selectedPosition=-1;

        int layoutResId;

        public StatusChoiceAdapter(Context context, int layoutResId, StatusItem[] objects, int selected) {
            super(context, layoutResId, objects);
            this.statuses = objects;
            this.layoutResId = layoutResId;
            this.selectedPosition = selected;
        }

        /**
         * Changes which row createItemView re-checks on later draws.
         */
        public void setSelectedPosition(int selectedPosition){
            this.selectedPosition=selectedPosition;
        }

        @Override
        public int getCount() {
            // A null array yields zero rows instead of failing.
            return statuses != null ? statuses.length : 0;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return createItemView(position, convertView, parent, true);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent, false);
        }

        /**
         * Shared by list rows and drop-down rows. A recycled view is reused; otherwise a new one
         * is inflated from layoutResId with no parent.
         */
        public View createItemView(int position, View convertView, ViewGroup parent, boolean forDropDown) {


            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResId, null);
            }

            // parent is cast to ListView, so the adapter must back a list. The checked row is
            // re-applied on each draw so that it stays checked as rows are recycled.
            if (selectedPosition > -1) {
                final ListView list = (ListView) parent;
                list.setItemChecked(selectedPosition, true);

            }

            StatusItem status = statuses[position];
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);

            text1.setText(status.getName());
            // Colour comes from AppHelper for the status code, with black as the fallback.
            text1.setTextColor(AppHelper.getColor(status.getCode(), Color.BLACK));
            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is clickable.
            return true;
        }



    }

}
