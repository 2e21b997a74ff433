/*
 * Builds a dialog that prints an order's invoice and, when its checkbox is ticked, can also send a
 * new order status to the store server. onCreateDialog opens preferences for the current
 * connection and then sets up the spinner, the refresh button and the checkbox, in that order. The
 * order matters because initCheckbox calls setControlsEnabled, which reads both the spinner and
 * the button. LoadStatusesTask fetches a fresh status list, caches it per connection and reloads
 * the spinner. StatusChangeTask posts the chosen status and, on success, updates the shared
 * OrderModel and notifies the details fragment. The listener classes reach the package-private
 * fields directly.
 */
package com.tordabex.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ToastDialogFragment;
import com.tordabex.base.OrderCallback;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.database.StoreStatusDao;
import com.tordabex.pickup.SpinnerItemAdapter;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.MediaHelper;
import com.tordabex.util.ResponseParser;
import com.tordabex.util.StatusUtils;
import com.tordabex.widgets.StatusItem;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusDialog extends ToastDialogFragment {

    private View dialogView;
    private View loaderView;
    private Activity activity;
    /**
     * Preference file for the current connection. It holds the last chosen status code and the
     * checkbox state, both written by PrintClickListener and read back when the dialog is built.
     */
    SharedPreferences prefs;
    /**
     * Must be set through setOrder before the dialog is shown, because onCreateDialog reads its
     * status code and both tasks read its id.
     */
    OrderModel order;
    CheckBox changeStatusCheckbox;
    Spinner statusSpinner;
    /**
     * Only the refresh task is kept here, so that onDestroyView can cancel it. A StatusChangeTask
     * is started without a stored reference.
     */
    LoadStatusesTask loadTask;
    ImageButton refreshButton;

    /**
     * Enables or disables the spinner and the refresh button together. The selection listener is
     * invoked by hand because setEnabled fires no selection event, and StatusSelectedListener
     * picks the text colour from the enabled state; without this call the shown colour would lag
     * behind the state.
     */
    final void setControlsEnabled(boolean isOn) {
        statusSpinner.setEnabled(isOn);
        AdapterView.OnItemSelectedListener listener = statusSpinner.getOnItemSelectedListener();
        if (listener != null) {
            listener.onItemSelected(statusSpinner, statusSpinner.getSelectedView(), statusSpinner.getSelectedItemPosition(), statusSpinner.getSelectedItemId());
        }
        // Clickable doubles as the flag that RefreshClickListener checks, so a disabled button
        // ignores taps even while it is still visible.
        refreshButton.setClickable(isOn);
        MediaHelper.setButtonEnabled(getContext(), isOn, refreshButton, R.drawable.ic_action_refresh_holo_light);
    }

    /**
     * Restores this connection's last checkbox state, which defaults to unchecked, and then
     * applies that state to the controls.
     */
    private void initCheckbox() {
        changeStatusCheckbox = (CheckBox) dialogView.findViewById(R.id.order_status_change_checkbox);
        boolean isChecked = prefs.getBoolean("checkbox_change_order_status", false);
        changeStatusCheckbox.setChecked(isChecked);
        // The listener is attached after setChecked, so restoring the saved value does not fire
        // it; the next line applies the state once instead.
        changeStatusCheckbox.setOnCheckedChangeListener(new CheckChangeListener(this));
        setControlsEnabled(changeStatusCheckbox.isChecked());
    }

    private void initRefreshButton() {
        refreshButton = (ImageButton) dialogView.findViewById(R.id.order_statuses_refresh_btn);
        refreshButton.setOnClickListener(new RefreshClickListener(this));
    }

    private void initSpinner() {
        statusSpinner = (Spinner) dialogView.findViewById(R.id.order_statuses_spinner);
        loadStatusSpinner();
        // setControlsEnabled needs this listener to be present in order to recolour the selected
        // text.
        statusSpinner.setOnItemSelectedListener(new StatusSelectedListener(this));
    }

    /**
     * Rebuilds the adapter from StatusUtils and selects the saved status code. When no code is
     * stored, it falls back to the order's own code: for example, an empty "status_code" entry
     * makes the order's current status the preselected one.
     */
    private void loadStatusSpinner() {
        StatusItem[] items = StatusUtils.getStatuses(getContext());
        statusSpinner.setAdapter(new SpinnerItemAdapter(getContext(), items));
        String storedStatusCode = prefs.getString("status_code", "");
        if (TextUtils.isEmpty(storedStatusCode))
            storedStatusCode = order.getStatus_code();
        statusSpinner.setSelection(StatusUtils.indexOfCode(storedStatusCode, items));
    }

    /**
     * Needs setOrder to have been called and a current connection to exist, because both are read
     * while the views are being built.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        // The file name includes the current connection's title, so each store connection keeps
        // its own saved status and checkbox state.
        prefs = activity.getSharedPreferences("save_print_status_" + MainApp.getInstance().getCurrentConnection().title, Context.MODE_PRIVATE);
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_print, null);
        loaderView = dialogView.findViewById(R.id.order_statuses_loader);
        initSpinner();
        initRefreshButton();
        // Must run after initSpinner and initRefreshButton, since it calls setControlsEnabled,
        // which dereferences statusSpinner and refreshButton.
        initCheckbox();

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.change_order_status_and_print_invoice)
                .setView(dialogView)
                .setPositiveButton(R.string.print, new PrintClickListener(this))
                .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                .create();
    }

    @Override
    public void onDestroyView() {
        // A status list still loading would otherwise reach this dialog after it is gone.
        if (loadTask != null) {
            // cancel(true) may interrupt the background request, and AsyncTask then runs
            // onCancelled instead of onPostExecute, which restores the loader and the button.
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Call this before showing the dialog; the same instance is later updated in place when a
     * status change succeeds.
     */
    public void setOrder(OrderModel order) {
        this.order = order;
    }

    /**
     * Sends the spinner's selected status for the order as a change_status action, without
     * notifying the customer and with an empty comment.
     */
    class StatusChangeTask extends AsyncTask<Void, Void, ErrorInfo> {

        private StatusItem selectedStatus;

        StatusChangeTask() {
            // The selection is captured on construction, on the UI thread, so a later spinner
            // change alters neither the value sent nor the value written to the order afterwards.
            selectedStatus = (StatusItem) statusSpinner.getSelectedItem();
        }

        @Override
        protected ErrorInfo doInBackground(Void... params) {
            QueryParams queryParams = new QueryParams();
            queryParams.put("call_function", "set_order_action");
            queryParams.put("order_id", order.getId_order());
            queryParams.put("new_status", selectedStatus.getCode());
            queryParams.put("action", "change_status");
            queryParams.put("notify_customer", "0");
            queryParams.put("change_order_status_comment", "");

            ServerConnection connection = new ServerConnection();
            connection.setActivity(getActivity());
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(queryParams);
            connection.setStatsEnabled(true);
            // requestModule runs synchronously on the background thread and returns an ErrorInfo
            // that carries the parsed JSON body and an error id.
            return connection.requestModule();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ErrorInfo result) {
            // A result with this specific errorId ends the task without a toast or any update.
            if (result.errorId == 1555578) {
                return;
            }
            String statusCode = selectedStatus.getCode();
            String statusName = selectedStatus.getName();

            JSONObject resultObject = result.jsonObject;
            // A null JSON body produces a generic error toast, shown only while the fragment still
            // has a context.
            if (resultObject == null) {
                if (getContext() != null)
                    showToast(getContext().getResources().getString(R.string.err_operation_error));
            } else {
                try {
                    if (resultObject.has("success")) {
                        // Only a change the server applied reaches the local order.
                        order.setStatus_code(statusCode);
                        order.setOrd_status(statusName);
                        // The details fragment is found by tag through the app-level
                        // FragmentManager. When there is no manager or no such fragment, the local
                        // order is still updated but no screen is refreshed.
                        FragmentManager fm = MainApp.getInstance().getFragmentManager();
                        if (fm == null)
                            return;
                        OrderCallback callback = (OrderCallback) fm.findFragmentByTag("OrderDetailsFragment");
                        if (callback != null) {
                            // OrderDetailsFragment.onOrderLoaded then recolours its status header
                            // and passes the new status to its presenter.
                            callback.onOrderLoaded(order);
                        }
                    } else if (result.jsonObject.has("error")) {
                        // A response with neither a success nor an error key shows nothing, and so
                        // does an empty error string.
                        String error = result.jsonObject.getString("error");
                        if (!error.isEmpty()) {
                            showToast(error);
                        }
                    }
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }
        }
    }

    /**
     * Fetches the store's order statuses, replaces this connection's cached rows and reloads the
     * spinner. While it runs, the loader takes the refresh button's place.
     */
    class LoadStatusesTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        protected JSONArray doInBackground(Void... params) {
            QueryParams qp = new QueryParams();
            qp.put("call_function", "get_orders_statuses");
            ServerConnection connection = new ServerConnection();
            connection.setActivity(getActivity());
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(qp);
            connection.setStatsEnabled(true);
            // ResponseParser turns the response into a JSONArray; onPostExecute treats a null or
            // empty array as a failure.
            return (ResponseParser.parseJsonArray(connection.requestModule()));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loaderView.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            refreshButton.setVisibility(View.GONE);
            loaderView.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(JSONArray statuses) {
            Calendar cal = Calendar.getInstance();
            Date dateNow = new Date();
            cal.setTime(dateNow);
            // The fetch time is stored on both outcomes, so the timestamp records the attempt
            // rather than only a success.
            long millis = cal.getTimeInMillis();

            int currentConnId = MainApp.getInstance().getCurrentConnection().connectionId;
            PreferenceController controller = new PreferenceController(getContext());
            // Both calls use the same per-connection key; for example, connection id 3 gives the
            // key last_statuses_check_3.
            controller.removeKey("last_statuses_check_" + currentConnId);
            controller.setLong("last_statuses_check_" + currentConnId, millis);

            setControlsEnabled(true);
            if (statuses != null && statuses.length() > 0) {
                List<ContentValues> list = new ArrayList<>();
                // An entry that fails to parse is logged and skipped, and the remaining entries
                // are still collected.
                for (int i = 0; i < statuses.length(); i++) {
                    try {
                        JSONObject json = statuses.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("conn_id", currentConnId);
                        cv.put("code", json.getString("st_id"));
                        cv.put("name", json.getString("st_name"));
                        list.add(cv);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }

                StoreStatusDao statusDao = new StoreStatusDao(getContext());
                // The connection's old rows are deleted first so the cache holds only the new
                // list. If every entry failed to parse, the list is empty and the cache ends up
                // cleared.
                statusDao.deleteByConnection(currentConnId);
                statusDao.insertAll(list);

                // Reloading selects the saved status code, or else the order's own code, within
                // the new list.
                loadStatusSpinner();
                loaderView.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            } else {
                ConnectionErrorHandler handler = new ConnectionErrorHandler(getContext(), getActivity());
                // When the server returned no statuses, shows the connection error for this
                // specific code.
                handler.showError(1555565);
                loaderView.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
