/*
 * Lets the user choose which order statuses of a store connection to filter on, using an
 * AlertDialog that holds a status list, filter checkboxes and Apply and Refresh buttons. When the
 * activity is created, fetchStatuses either reads statuses cached by StoreStatusDao or runs
 * StatusesLoadTask to request them from the server. A normal load caches the server's statuses
 * with the current time and shows them from the cache, while a forced reload shows them without
 * caching. showStatuses marks each row selected from a saved filter or the check-all state, and
 * getSelectedCodes turns the selection back into a pipe-joined string that ApplyClickListener
 * delivers.
 */
package com.tordabex.connection.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.ServerConnection;
import com.tordabex.database.StoreStatusDao;
import com.tordabex.orders.StatusListAdapter;
import com.tordabex.orders.StatusModel;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.ResponseParser;

import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersStatusesDialog extends DialogFragment {

    /**
     * Set to the host activity in onCreate; used for resources, preferences, the progress dialog
     * and the DAO.
     */
    Context context;
    Activity activity;
    /**
     * Title checkboxes found in onCreateDialog; showStatuses and StatusItemClickListener set
     * checkAll to mirror whether every row is selected.
     */
    CheckBox withOrdersOnly, notRegistered, checkAll;
    /**
     * Must be set by the caller before statuses are fetched; a null connection shows an error
     * dialog and nothing loads.
     */
    public ConnectionConfig connection;
    /**
     * When true, fetchStatuses skips the cache and server results are shown without being cached
     * or timestamped.
     */
    public boolean forceReload = false;
    /**
     * Filter flags seeded by the setters, shown in the title checkboxes and updated by
     * OrderFilterCheckedListener; Apply sends them out only on the preferences path.
     */
    boolean withOrders, notRegisteredCustomer;
    /**
     * Rebuilt on every showStatuses call, and the adapter is built over this list.
     */
    ArrayList<StatusModel> statuses;
    View view;
    StatusesLoadTask statusesTask;
    ProgressDialog progressDialog;
    /**
     * Stays null until statuses are shown, and until then getSelectedCodes returns an empty
     * string.
     */
    StatusListAdapter adapter;
    /**
     * Weak references created in onCreateDialog and handed to StatusesLoadTask for its error
     * handler.
     */
    WeakReference<Context> contextRef;
    WeakReference<Activity> activityRef;
    /**
     * Decides both where the saved filter is read from and how Apply delivers the result.
     */
    public boolean fromPrefs = false;
    /**
     * A positive value makes the saved filter come from that widget's own preferences file.
     */
    public int widgetId = 0;
    // 1 = select all, -1 = select none, 0 = use the saved filter
    int checkAllState = 0;
    /**
     * Number of rows currently selected, kept in step by showStatuses and StatusItemClickListener
     * and compared with the row count to drive checkAll.
     */
    int selectedCount = 0;

    private CompoundButton.OnCheckedChangeListener checkedListener = new OrderFilterCheckedListener(this);

    /**
     * Creates a new ProgressDialog on each call; hideProgress closes whichever one the field
     * holds.
     */
    private void showProgress(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.wg_loading));
        progressDialog.show();
    }

    /**
     * Closes any progress dialog, then shows the statuses cached for this connection; an empty
     * cache ends in the error dialog raised by showStatuses.
     */
    private void applyCachedStatuses() {
        hideProgress();
        StoreStatusDao dao = new StoreStatusDao(context);
        List<ContentValues> cachedStatuses = dao.getByConnection(connection.connectionId);
        showStatuses(cachedStatuses);
    }

    private void hideProgress(){
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Joins the codes of the selected rows with "|" and trims the trailing separator. It returns
     * "-1" when every row is selected, which includes an adapter with no rows, and an empty string
     * when no row is selected or there is no adapter. Example: rows a, b and c with a and c
     * selected give "a|c", and all three selected give "-1".
     */
    final String getSelectedCodes() {
        String result = "";
        if (adapter != null) {
            int statusesSelected = 0;
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                StatusModel stat = adapter.getItem(i);
                if (stat.isSelected()) {
                    statusesSelected++;
                    result += stat.getCode() + "|";
                }
            }
            // This is checked before trimming, so a fully selected list yields "-1" rather than a
            // code string.
            if (statusesSelected == count) result = "-1";
            else if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            }
        }

        // Clears the app's pending status filter on every call, whether or not an adapter exists.
        MainApp.getInstance().setPendingStatusFilter(null);

        return result;
    }

    /**
     * Builds one StatusModel per cached row, taking its selected flag from checkAllState: 1
     * selects every row, 0 uses the saved filter, and any other value clears the row. Then it
     * replaces the list's adapter and item click listener.
     */
    private void showStatuses(List<ContentValues> cachedStatuses) {
        // A null or empty list shows the connection error dialog and leaves the previous adapter
        // in place.
        if (cachedStatuses == null || cachedStatuses.isEmpty()) {
            new ConnectionErrorHandler(context, activity).showError(1555565);
            return;
        }

        statuses = new ArrayList();
        boolean status_selected = false;
        String ordersStatuses = "";

        // Saved selection source: widget preferences for a widget, the current filter when opened
        // from preferences, otherwise the connection's pushStatuses.
        if (widgetId > 0) {
            // Both the file name and the key embed an id, so each widget keeps a separate filter
            // for each connection.
            SharedPreferences widgetPreferences = context.getSharedPreferences("Widget_Prefs_" + widgetId, Context.MODE_PRIVATE);

            ordersStatuses = widgetPreferences.getString("orders_statuses_" + String.valueOf(connection.connectionId), "");
            // A widget stores all statuses as "", read here as "-1", so in state 0 widget statuses
            // start all selected.
            if (ordersStatuses.equals("")) ordersStatuses = "-1";
        } else {
            if (fromPrefs) ordersStatuses = AppHelper.getInstance().getCurrentFilter();
            else ordersStatuses = connection.pushStatuses;

        }

        // Either filter source may return null; turning it into "" makes the loop treat it as
        // nothing selected.
        if (ordersStatuses == null) ordersStatuses = "";

        Timber.i("ordersStatuses: " + ordersStatuses);

        // Starts at the row count and drops by one for each unselected row, so it ends as the
        // number of selected rows.
        selectedCount = cachedStatuses.size();

        for (int i = 0; i < cachedStatuses.size(); i++) {
            ContentValues store = cachedStatuses.get(i);

            // In state 0, a filter of "" selects nothing and "-1" selects every row; any other
            // string selects only the rows whose code OrdersStatuses.containsStatus finds in it.
            switch (checkAllState) {
                case 0:
                    if (ordersStatuses.equals("")) status_selected = false;
                    else if (!ordersStatuses.equals("-1")) {
                        status_selected = com.tordabex.app_widget.OrdersStatuses.containsStatus(store.get("code").toString(), ordersStatuses);
                    } else status_selected = true;
                    break;
                case 1:
                    status_selected = true;
                    break;
                default:
                    status_selected = false;
                    break;
            }

            if (!status_selected) selectedCount--;

            statuses.add(new StatusModel(store.get("code").toString(), store.get("name").toString(), status_selected));
        }

        // This only ever turns checkAll on; when some rows are unselected, checkAllState and the
        // checkbox keep their earlier values.
        if (selectedCount == cachedStatuses.size()) {
            checkAllState = 1;
            checkAll.setChecked(true);
        }

        adapter = new StatusListAdapter(context, R.layout.my_select_dialog_multichoice, statuses, connection);

        ListView list = (ListView) view.findViewById(R.id.statuses_list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        // The listener receives the row list so it can compare selectedCount with the total number
        // of rows.
        list.setOnItemClickListener(new StatusItemClickListener(this, cachedStatuses));
    }

    public void setWithOrders(boolean withOrders) {
        this.withOrders = withOrders;
    }

    public void setNotRegistered(boolean notRegistered) {
        this.notRegisteredCustomer = notRegistered;
    }

    /**
     * Uses the cache only when the connection id is above zero, forceReload is false and the last
     * status check was saved today; in every other case it starts a server load.
     */
    public void fetchStatuses(){
        if (connection == null) {
            new ConnectionErrorHandler(context, activity).showError(1555561);
            return;
        }

        if (connection.connectionId > 0 && !forceReload && AppHelper.getInstance().isDateSavedToday("last_statuses_check_" + connection.connectionId)) {
            applyCachedStatuses();
        } else {
            statusesTask = new StatusesLoadTask(connection, contextRef, activityRef);
            statusesTask.execute();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, once the host activity exists.
        fetchStatuses();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Captured before onCreateDialog, which reads context for resources and the weak
        // reference.
        context = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        view = View.inflate(getActivity(), R.layout.push_orders_statuses, null);
        // The references wrap whatever context and activity hold at this point, so onCreate must
        // already have run.
        contextRef = new WeakReference<Context>(context);
        activityRef = new WeakReference<Activity>(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        View title = View.inflate(getActivity(), R.layout.list_custom_title, null);

        withOrdersOnly = (CheckBox) title.findViewById(R.id.with_orders_only);
        notRegistered = (CheckBox) title.findViewById(R.id.not_registered);
        // The boxes are seeded before their listeners are attached, so seeding does not trigger
        // OrderFilterCheckedListener.
        withOrdersOnly.setChecked(withOrders);
        notRegistered.setChecked(notRegisteredCustomer);
        withOrdersOnly.setOnCheckedChangeListener(checkedListener);
        notRegistered.setOnCheckedChangeListener(checkedListener);
        checkAll = (CheckBox) title.findViewById(R.id.check_all);
        checkAll.setOnClickListener(new CheckAllClickListener(this));

        builder.setCustomTitle(title);
        builder.setCancelable(true);
        // The builder gets null listeners, and the real ones are attached after show(), because
        // getButton returns null before the dialog is shown and listeners set directly on the
        // buttons do not dismiss the dialog automatically, which keeps Refresh from closing it.
        builder.setPositiveButton(context.getResources().getString(R.string.btn_apply), null);
        builder.setNeutralButton(context.getResources().getString(R.string.action_refresh), null);

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new ApplyClickListener(this, dialog));

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new RefreshClickListener(this));

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal, including back or an outside touch, also removes the fragment, allowing
        // state loss.
        dismissAllowingStateLoss();
    }

    /**
     * Converts each element's st_id and st_name into code and name rows and shows them without
     * touching the cache; elements that fail to parse are logged and skipped.
     */
    private void showStatusesFromJson(JSONArray statuses){
        List<ContentValues> cachedStatuses = new ArrayList<ContentValues>();

        for (int i = 0; i < statuses.length(); i++) {
            try {
                JSONObject item = statuses.getJSONObject(i);

                ContentValues status = new ContentValues();
                status.put("code", item.getString("st_id"));
                status.put("name", item.getString("st_name"));

                cachedStatuses.add(status);
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        showStatuses(cachedStatuses);
    }

    /**
     * Builds rows tagged with the connection id, replaces every cached row of this connection with
     * them, then reloads and shows the cache. Elements that fail to parse are logged and left out.
     */
    private void saveStatuses(JSONArray statuses) {
        List<ContentValues> cachedStatuses = new ArrayList<ContentValues>();

        for (int i = 0; i < statuses.length(); i++) {
            try {
                JSONObject item = statuses.getJSONObject(i);

                ContentValues status = new ContentValues();
                status.put("conn_id", connection.connectionId);
                status.put("code", item.getString("st_id"));
                status.put("name", item.getString("st_name"));

                cachedStatuses.add(status);
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        StoreStatusDao dao = new StoreStatusDao(context);
        // Deleting first keeps repeated loads from piling up duplicate rows for the same
        // connection.
        dao.deleteByConnection(connection.connectionId);
        dao.insertAll(cachedStatuses);

        applyCachedStatuses();
    }

    /**
     * Requests the store's order statuses in the background using call_function
     * get_orders_statuses, and shows a progress dialog while the request runs.
     */
    class StatusesLoadTask extends AsyncTask<Void, Void, JSONArray> {
        ConnectionConfig connection;
        QueryParams request;
        WeakReference<Context> contextRef;
        WeakReference<Activity> activityRef;

        StatusesLoadTask(ConnectionConfig connection, WeakReference<Context> contextRef, WeakReference<Activity> activityRef) {
            this.connection = connection;
            this.contextRef = contextRef;
            this.activityRef = activityRef;
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            ServerConnection conn = new ServerConnection();
            conn.setStoreConfig(connection);
            // request was built in onPreExecute, which runs on the main thread before this method.
            conn.setParams(request);

            return ResponseParser.parseJsonArray(conn.requestModule());
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task never reaches onPostExecute, so the progress dialog is closed here
            // instead.
            hideProgress();
        }

        @Override
        protected void onPreExecute() {
            showProgress();

            request = new QueryParams();
            request.put("call_function", "get_orders_statuses");
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            hideProgress();

            // A null or empty array is treated as a failure: nothing is cached and the check date
            // is not updated.
            if (result == null || result.length() <= 0) {
                new ConnectionErrorHandler(contextRef.get(), activityRef.get()).showError(1555565);
                return;
            }

            // A forced reload shows the results directly and leaves the cache and its date
            // untouched. A normal load saves the current time under the same key fetchStatuses
            // checks, then replaces the cache with the results.
            if (forceReload) {
                showStatusesFromJson(result);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                long current = calendar.getTimeInMillis();

                PreferenceController preferenceController = new PreferenceController(MainApp.getInstance().getApplicationContext());
                preferenceController.setLong("last_statuses_check_" + connection.connectionId, current);
                saveStatuses(result);
            }
        }
    }

    /**
     * Implemented by the host activity to receive the joined status codes when Apply is used
     * outside preferences.
     */
    public interface StatusesSelectedListener {
        public void onStatusesSelected(String values);
    }
}
