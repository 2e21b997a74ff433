/*
 * Lets the user pick a new status for an order passed in as a fragment argument and send that
 * status to the store server. The spinner is filled from StatusUtils.getStatuses and preselects
 * the order's current status, and a checkbox enables or disables the spinner and the refresh
 * button. Refresh runs LoadStatusesTask, which fetches the status list, rewrites the stored
 * statuses of the current connection through StoreStatusDao and then refills the spinner. Confirm
 * runs ChangeStatusTask, which on success writes the new status into the order and pushes it to
 * OrderDetailsFragment. The listener classes of this package hold a reference back to the dialog
 * and use its package-private fields, so onCreateDialog must set those fields before any listener
 * fires.
 */
package com.tordabex.orderstatus;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ToastDialogFragment;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.database.StoreStatusDao;
import com.tordabex.orders.OrderModel;
import com.tordabex.orders.detail.OrderDetailsFragment;
import com.tordabex.pickup.SpinnerItemAdapter;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.MediaHelper;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.ResponseParser;
import com.tordabex.util.StatusUtils;
import com.tordabex.widgets.StatusItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order Status feature : new status selection dialog
 *
 *        <p>
 *            Contains view with list of available order statuses with spinner control.
 *            Status selection can be confirmed or canceled.
 *        </p>
 */
public class OrderStatusDialog extends ToastDialogFragment {
    /**
     * Set in onCreateDialog; ChangeStatusTask's success toast reads resources through this field
     * rather than getContext(), after ConfirmClickListener has already dismissed the dialog.
     */
    private Activity activity;
    private View dialogView;
    /**
     * Progress view that LoadStatusesTask shows in place of the refresh button; the task's other
     * callbacks swap the two back.
     */
    private View loader;
    /**
     * Package-private so the listener classes can read them; all are assigned in onCreateDialog
     * except statusesTask, which RefreshClickListener sets and onDestroyView cancels.
     */
    CheckBox changeStatusCheckbox;
    LoadStatusesTask statusesTask;
    ImageButton refreshButton;
    Spinner statusSpinner;
    /**
     * Read from the "order_key" argument; after a successful status change its status code and
     * name are updated and it is passed to OrderDetailsFragment.
     */
    OrderModel order;

    /**
     * Stores the order in the arguments bundle under "order_key", the key onCreateDialog reads
     * back, so the order is restored along with the fragment.
     */
    public static DialogFragment newInstance(OrderModel order) {
        OrderStatusDialog dialog = new OrderStatusDialog();
        // pass current order to the dialog
        Bundle bundle = new Bundle();
        bundle.putParcelable("order_key", order);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Besides toggling the spinner, replays the spinner's item-selected listener for the current
     * item, so StatusSelectedListener recolors the shown text for the new enabled state. The
     * refresh button's clickable flag is what RefreshClickListener checks before loading, and
     * MediaHelper updates its icon to match.
     */
    final void setControlsEnabled(boolean isEnabled) {
        statusSpinner.setEnabled(isEnabled);
        AdapterView.OnItemSelectedListener listener = statusSpinner.getOnItemSelectedListener();
        if (null != listener) {
            listener.onItemSelected(statusSpinner, statusSpinner.getSelectedView(), statusSpinner.getSelectedItemPosition(), statusSpinner.getSelectedItemId());
        }
        refreshButton.setClickable(isEnabled);
        MediaHelper.setButtonEnabled(getContext(), isEnabled, refreshButton, R.drawable.ic_action_refresh_holo_light);
    }

    /**
     * Must run after initSpinner and initRefreshButton, because applying the checkbox's initial
     * state calls setControlsEnabled on both controls.
     */
    private void initChangeCheckbox() {
        changeStatusCheckbox = (CheckBox) dialogView.findViewById(R.id.order_status_change_checkbox);
        changeStatusCheckbox.setOnCheckedChangeListener(new CheckChangeListener(this));
        setControlsEnabled(changeStatusCheckbox.isChecked());
    }

    private void initRefreshButton() {
        refreshButton = (ImageButton) dialogView.findViewById(R.id.order_statuses_refresh_btn);
        // init refresh button's onClick listener
        refreshButton.setOnClickListener(new RefreshClickListener(this));
    }

    // init statuses dropdown control
    private void initSpinner() {
        statusSpinner = (Spinner) dialogView.findViewById(R.id.order_statuses_spinner);
        populateStatusSpinner();

        // Attached after the first fill; setControlsEnabled later replays it for whatever item is
        // selected.
        statusSpinner.setOnItemSelectedListener(new StatusSelectedListener(this));
    }

    // populate statuses spinner
    void populateStatusSpinner() {
        // Builds a new adapter on each call, so after LoadStatusesTask rewrites the stored
        // statuses the spinner shows the new list. The selection is reset to the order's current
        // status code, so a refresh discards any status the user had picked.
        StatusItem[] items = StatusUtils.getStatuses(getContext());
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getContext(), items);
        statusSpinner.setAdapter(adapter);

        int setStatusNum = StatusUtils.getStatusPosition(order.getStatus_code(), items);
        statusSpinner.setSelection(setStatusNum);
    }

    /**
     * {@inheritDoc}
     *
     * Build dialog and it's view
     * 	Populate status options list
     *
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read first, since initSpinner selects the item matching the order's status code.
        order = getArguments().getParcelable("order_key");
        activity = getActivity();

        // set dialog view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog below takes it through setView.
        dialogView = inflater.inflate(R.layout.dialog_products_pickup_finish, null);
        loader = dialogView.findViewById(R.id.order_statuses_loader);

        initSpinner();
        initRefreshButton();
        initChangeCheckbox();

        // Both buttons close the dialog; only the positive one can start ChangeStatusTask.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.products_list_pickup_done_dialog_title)
                .setView(dialogView)
                .setPositiveButton(R.string.positive_button, new ConfirmClickListener(this))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                .create();
    }

    @Override
    public void onDestroyView() {
        // Cancels a running status load so its callbacks don't update views being destroyed; after
        // cancel, AsyncTask runs onCancelled instead of onPostExecute. A ChangeStatusTask is not
        // referenced here and runs to the end.
        if (statusesTask != null){
            statusesTask.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Status change asynchronous task class
     *
     *<p>
     *  Used to perform order status change in background
     *</p>
     *
     * @see android.os.AsyncTask
     */
    class ChangeStatusTask extends AsyncTask<Void, Void, ErrorInfo> {

        /**
         * Captured when the task is created, which ConfirmClickListener does on the UI thread
         * right after the click; the request and the later success update both use this item,
         * whatever the spinner shows by then.
         */
        private StatusItem selectedStatus = (StatusItem) statusSpinner.getSelectedItem();

        /**
         * Sends set_order_action with change_status for the order id and the captured status code,
         * with notify_customer "0" and an empty comment; the call runs on the worker thread and
         * its ErrorInfo goes to onPostExecute.
         */
        protected ErrorInfo doInBackground(Void... unused) {
            QueryParams params = new QueryParams();
            params.put("call_function", "set_order_action");
            params.put("order_id", order.getId_order());
            params.put("new_status", selectedStatus.getCode());
            params.put("action", "change_status");
            params.put("notify_customer", "0");
            params.put("change_order_status_comment", "");

            ServerConnection connection = new ServerConnection();
            connection.setActivity(getActivity());
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(params);
            connection.setStatsEnabled(true);

            return connection.requestModule();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(ErrorInfo errorInfo) {
            // This error id ends the task with no toast and no change to the order.
            if (errorInfo.errorId == 1555578) {
                return;
            }

            String statusCode = selectedStatus.getCode();
            String statusName = selectedStatus.getName();

            // success parse
            JSONObject jObj = errorInfo.jsonObject;
            // With no JSON body the generic error toast is shown, but only if the fragment still
            // has a context, since the dialog may already be detached.
            if (jObj == null) {
                if (getContext() != null) {
                    Resources res = getContext().getResources();
                    showToast(res.getString(R.string.err_operation_error));
                }
                return;
            }

            try {
                // The presence of the "success" key alone counts as success; its value is not
                // read.
                if (jObj.has("success")) {
                    // Only a change the server applied reaches the shared order.
                    order.setStatus_code(statusCode);
                    order.setOrd_status(statusName);
                    final MainApp application = MainApp.getInstance();
                    // Refreshes OrderDetailsFragment, found by tag through the app's fragment
                    // manager; if either is missing, the order is still updated and the toast is
                    // still shown.
                    FragmentManager fm = application.getFragmentManager();
                    if (fm != null) {
                        OrderDetailsFragment fragment = (OrderDetailsFragment) fm.findFragmentByTag("OrderDetailsFragment");
                        if (fragment != null) {
                            fragment.onOrderLoaded(order);
                        }
                    }
                    showToast(activity.getResources().getString(R.string.msg_operation_completed));
                } else if (errorInfo.jsonObject.has("error")) {
                    String err = errorInfo.jsonObject.getString("error");
                    if (!err.isEmpty()) {
                        showToast(err);
                    }
                }
            } catch (JSONException err) {
                // Parse failures are only logged; the user gets no toast.
                Timber.e(err);
            }
        }
    }

    /**
     * Statuses list load asynchronous task class
     *
     *<p>
     *  Used to load list of available order statuses in background
     *</p>
     *
     * @see android.os.AsyncTask
     */
    class LoadStatusesTask extends AsyncTask<Void, Void, JSONArray> {

        /**
         * Asks the server for get_orders_statuses; parseJsonArray turns the response into the
         * array, and onPostExecute treats a null or empty result as a failure.
         */
        @Override
        protected JSONArray doInBackground(Void... voids) {
            QueryParams params = new QueryParams();
            params.put("call_function", "get_orders_statuses");

            ServerConnection connection = new ServerConnection();
            connection.setActivity(getActivity());
            connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());
            connection.setParams(params);
            connection.setStatsEnabled(true);

            //do request
            return ResponseParser.parseJsonArray(connection.requestModule());
        }

        /**
         * Only onDestroyView cancels this task; the loader and refresh button are swapped back,
         * while the controls RefreshClickListener disabled are not re-enabled.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            loader.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            refreshButton.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            // Time of this check in milliseconds since the epoch, stored whether or not the fetch
            // returned statuses.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            long now = c.getTimeInMillis();

            int connId = MainApp.getInstance().getCurrentConnection().connectionId;

            PreferenceController preferenceController = new PreferenceController(getContext());
            // Per-connection key, e.g. connection 7 gives "last_statuses_check_7"; the old value
            // is removed before the new one is written.
            preferenceController.removeKey("last_statuses_check_".concat(String.valueOf(connId)));
            preferenceController.setLong("last_statuses_check_".concat(String.valueOf(connId)), now);

            // Re-enables the spinner and refresh button on success and failure alike, without
            // looking at the checkbox.
            setControlsEnabled(true);

            // Each entry needs st_id and st_name; an entry missing either is logged and skipped
            // while the rest are kept, so 3 entries with one bad entry become 2 rows.
            if (result != null && result.length() > 0) {
                List<ContentValues> values = new ArrayList<>();
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject status = result.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("conn_id", connId);
                        cv.put("code", status.getString("st_id"));
                        cv.put("name", status.getString("st_name"));
                        values.add(cv);
                    } catch (JSONException err) {
                        Timber.e(err);
                    }
                }
                StoreStatusDao statusDao = new StoreStatusDao(getContext());
                // Replaces the whole stored list for the connection by deleting first and then
                // inserting. If every entry failed to parse, the connection is left with no stored
                // statuses.
                statusDao.deleteByConnection(connId);
                statusDao.insertAll(values);

                // Rebuilds the spinner from the new statuses and reselects the order's current
                // status.
                populateStatusSpinner();

                loader.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            } else {
                ConnectionErrorHandler errorHandler = new ConnectionErrorHandler(getContext(), getActivity());
                // A null or empty array shows this connection error and leaves the stored statuses
                // as they were.
                errorHandler.showError(1555565);

                loader.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
