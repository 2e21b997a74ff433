/*
 * Settings screen for one home screen widget, used both to configure a newly added widget and to
 * edit an existing one. onCreate picks the mode from the intent, loads the widget's preference
 * file and hands data work to WidgetDataLoader, which reaches the screen through the
 * WidgetEditView methods to fill the connection spinner, preview stats and loading indicators. The
 * status filter, period, title and color stay in fields until the add or save button writes them
 * to preferences, returns the widget id in add mode and broadcasts a refresh to the widget
 * provider.
 */
package com.tordabex.app_widget.preferences;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.BaseActivity;
import com.tordabex.app_widget.DateRangeHelper;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.QueryParams;
import com.tordabex.connection.dialogs.OrdersStatusesDialog;
import com.tordabex.database.StoreDao;
import com.tordabex.database.StoreStatusDao;
import com.tordabex.util.DateUtils;
import com.tordabex.util.HexUtils;
import com.tordabex.util.ResponseParser;
import com.tordabex.widgets.StatusItem;
import com.alvivex.a_2;
import timber.log.Timber;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class WidgetEditPreference extends BaseActivity implements OrdersStatusesDialog.StatusesSelectedListener, WidgetEditView, a_2.a_3 {
    private EditText titleInput;
    Button filterButton;
    Button addWidgetButton;
    private View colorSettingsButton;
    private ProgressDialog progressDialog;
    WidgetEditPresenter presenter;

    private CardView widgetCard;
    private TextView configNameView;
    private TextView countOrdersView;
    private TextView countCustomersView;
    private TextView totalSalesView;
    private TextView selectedPeriodView;
    private TextView lastUpdateView;
    private ImageButton refreshButton;
    private ProgressBar progressBar;

    private Spinner periodSpinner;
    private Spinner connectionSpinner;
    ArrayAdapter<StatusItem> connectionAdapter;
    /**
     * Pipe-separated status ids, or empty for all statuses; it goes into stats requests and is
     * saved under orders_statuses_ plus the connection id.
     */
    String statusFilter;

    private ConnectionConfig connection;

    StatusItem[] connections;
    boolean editMode = false;

    private int widgetId = 0;
    /**
     * Starts at -1 and is set from preferences only in edit mode; the filter dialog and stats
     * requests look up the connection by this id.
     */
    int connectionId = -1;
    int connectionToSelect = -1;
    String configName;
    SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Background color string, kept between the color picker callback and the save button.
     */
    private String colorHex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        this.initHooks();

        progressDialog = new ProgressDialog(this);
        titleInput = (EditText) findViewById(R.id.etWidgetTitle);
        filterButton = (Button) findViewById(R.id.btnFilterOrders);
        periodSpinner = (Spinner) findViewById(R.id.date_period);
        addWidgetButton = (Button) findViewById(R.id.add_widget);
        colorSettingsButton = findViewById(R.id.btn_background_colors_settings);
        widgetCard = (CardView) findViewById(R.id.widget);

        connectionSpinner = (Spinner) findViewById(R.id.spinnerConn);

        configNameView = (TextView) findViewById(R.id.config_name);
        countOrdersView = (TextView) findViewById(R.id.count_orders);
        countCustomersView = (TextView) findViewById(R.id.count_customers);
        totalSalesView = (TextView) findViewById(R.id.total_sales);
        selectedPeriodView = (TextView) findViewById(R.id.selected_period);
        lastUpdateView = (TextView) findViewById(R.id.last_update);
        refreshButton = (ImageButton) findViewById(R.id.updateWidgetImageButton);
        progressBar = (ProgressBar) findViewById(R.id.updateWidgetProgressBar);

        // The intent action edit widget click selects edit mode; any other action is treated as
        // adding a new widget.
        if(getIntent().getAction().equals("edit widget click")) {
            addWidgetButton.setText(R.string.btn_save);
            this.editMode = true;
            this.widgetId =  getIntent().getIntExtra("appWidgetId", 0);
            prefs = getSharedPreferences("Widget_Prefs_" + this.widgetId,  0);
            // Reads, and if needed moves, the saved connection id before the connection row is
            // looked up.
            connectionId = loadConnectionId(prefs, this.widgetId);

            StoreDao connectionsDao = new StoreDao(this);
            connectionsDao.close();
            connection = connectionsDao.getStoreById(connectionId);

            prefsEditor = prefs.edit();
            titleInput.setText(prefs.getString("widget_title", ""));
            int datePeriod = prefs.getInt("widget_date_period",  0);
            periodSpinner.setSelection(datePeriod);

            statusFilter = prefs.getString("orders_statuses_" + this.connectionId, "");

            // An empty saved filter means all statuses, so the button shows the all label instead
            // of status names.
            if (TextUtils.isEmpty(statusFilter)) {
                filterButton.setText(getString(R.string.wg_all));
            } else {
                filterButton.setText(getStatusesLabel(statusFilter));
            }
            colorHex = prefs.getString("widget_color", "#c4000000");
            widgetCard.setCardBackgroundColor(Color.parseColor(colorHex));
        }else{
            // In add mode the preview card is hidden, which is why the color callback repaints it
            // only in edit mode.
            this.findViewById(R.id.widget_include).setVisibility(View.GONE);
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                // Here the id comes from the standard AppWidgetManager extra, while edit mode
                // reads the appWidgetId extra; a missing extra gives INVALID_APPWIDGET_ID, which
                // is 0.
                this.widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            if(this.widgetId == 0) finish();

            prefs = getSharedPreferences("Widget_Prefs_" + this.widgetId,  0);
            colorHex = prefs.getString("widget_color", "#c4000000");
            prefsEditor = prefs.edit();
        }

        presenter = new WidgetDataLoader(this, this.widgetId, this.connectionId);

        presenter.getConnection();

        progressDialog.setMessage(getResources().getString(R.string.wg_loading));

        connectionSpinner.setOnItemSelectedListener(new ConnectionSelectListener(this));

        // Each click re-reads the connection for the current connectionId. Without a connection
        // the dialog is not opened, and an existing dialog fragment is shown again rather than
        // added a second time.
        this.filterButton.setOnClickListener(v -> {
            FragmentManager fm = getSupportFragmentManager();
            Fragment prev = fm.findFragmentByTag("WidgetOrdersStatusesDialog");
            FragmentTransaction ft = fm.beginTransaction();
            StoreDao connectionsDao = new StoreDao(WidgetEditPreference.this);
            connectionsDao.close();
            connection = connectionsDao.getStoreById(connectionId);

            if (prev == null) {
                if (this.connection == null) {
                    return;
                }
                OrdersStatusesDialog statusDialog = new OrdersStatusesDialog();
                // The dialog receives the connection and widget id directly; its choice comes back
                // through onStatusesSelected.
                statusDialog.connection = this.connection;
                statusDialog.widgetId = widgetId;
                ft.add(statusDialog, "WidgetOrdersStatusesDialog");
            } else {
                ft.show(prev);
            }
            ft.commit();
        });

        periodSpinner.setOnItemSelectedListener(new ReloadSelectListener(this));

        addWidgetButton.setOnClickListener(view -> {
            // An empty title falls back to the name of the connection selected in the spinner.
            if(titleInput.getText().toString().equals("")) {
                prefsEditor.putString("widget_title", connections[connectionSpinner.getSelectedItemPosition()].getName());
            }else{
                prefsEditor.putString("widget_title", titleInput.getText().toString());
            }
            prefsEditor.putString("widget_conn_config", String.valueOf(this.connectionId));
            prefsEditor.putInt("widget_date_period", periodSpinner.getSelectedItemPosition());
            prefsEditor.putString("widget_color", colorHex);
            prefsEditor.putString("orders_statuses_" + this.connectionId, this.statusFilter);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            prefsEditor.apply();
            // Only a newly added widget needs RESULT_OK with its id, so that the host keeps the
            // widget after configuration.
            if(!editMode) {
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
                setResult(RESULT_OK, resultValue);
            }
            // The provider class name is built from the application_package string resource and
            // loaded by reflection; if the class is missing, the error is only logged and the
            // screen still closes.
            String className = WidgetEditPreference.this.getResources().getString(R.string.application_package) + ".app_widget.MobileAssistantWidget";
            try {
                Class clazz = Class.forName(className);
                final Intent intent = new Intent(WidgetEditPreference.this, clazz);
                intent.putExtra("appWidgetId", this.widgetId);
                intent.setAction("refresh widget");
                WidgetEditPreference.this.sendBroadcast(intent);
            } catch (ClassNotFoundException e) {
                Timber.d(e);
            }
            this.finish();
        });

        // Refresh rebuilds the request from the current period and filter and passes it to the
        // presenter.
        this.refreshButton.setOnClickListener(v -> presenter.setRequest(buildStatsRequest()));
        this.colorSettingsButton.setOnClickListener(v -> {
            FragmentManager fm = getSupportFragmentManager();
            // As with the filter dialog, the color fragment is looked up by tag, so a second click
            // shows it instead of adding another.
            Fragment prev = fm.findFragmentByTag("alvivex");
            FragmentTransaction ft = fm.beginTransaction();

            if (prev == null) {
                a_2 frag = a_2.o(Color.parseColor(colorHex));
                ft.add(frag, "alvivex");
            } else {
                ft.show(prev);
            }
            ft.commit();
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog window from outliving the activity.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStatusesSelected(String selectedStatus) {
        // -1 from the dialog means no filter, stored as an empty string.
        if (selectedStatus.equals("-1")) {
            this.statusFilter = "";
        } else {
            this.statusFilter = selectedStatus;
        }
        if(this.statusFilter.length() > 0) {
            String statusesName = getStatusesLabel(this.statusFilter);
            filterButton.setText(statusesName);
        }else{
            filterButton.setText(getString(R.string.wg_all));
        }

        // Any filter change requests fresh preview stats at once.
        presenter.setRequest(buildStatsRequest());
    }

    /**
     * Returns the all label when no connection is set, and null when the connection has no stored
     * statuses or the selection is empty or -1. Otherwise it joins the names of stored statuses
     * whose code is in the pipe list: with codes 1, 2 and 5 named X, Y and Z and the selection
     * 2|5, it returns "Y, Z".
     */
    final String getStatusesLabel(String selectedStatus){
        String statusName = getString(R.string.wg_all);

        if(this.connection != null){
            StoreStatusDao statusesDao = new StoreStatusDao(this);
            List<ContentValues> results = statusesDao.getByConnection(this.connection.connectionId);

            if (results == null || results.size() <= 0 || selectedStatus == null || selectedStatus.length() <= 0 || selectedStatus.equals("-1")) {
                return null;
            }
            else{
                statusName = "";
                for(int i =0; i<results.size(); i++){
                    ContentValues item = results.get(i);
                    if(com.tordabex.app_widget.OrdersStatuses.containsStatus(item.get("code").toString(), selectedStatus)) {
                        statusName += item.get("name").toString() + ", ";
                    }
                }
                if(statusName.length() > 0){
                    statusName = statusName.substring(0, statusName.length()-2);
                }
            }
        }
        return statusName;
    }

    private int loadConnectionId(SharedPreferences prefs, int widgetId){
        // A positive value under widget_conn_config plus the widget id is moved to the plain
        // widget_conn_config key, and the suffixed key is removed. For widget 12 with
        // widget_conn_config12 set to 3, the result is 3, and later calls read the plain key. Both
        // values must be decimal integer strings, since Integer.valueOf throws otherwise.
        int connectionId = Integer.valueOf(prefs.getString("widget_conn_config" + widgetId, "0"));
        if(connectionId > 0){
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("widget_conn_config", String.valueOf(connectionId));
            prefsEditor.remove("widget_conn_config" + widgetId);
            prefsEditor.apply();
        }else{
            connectionId = Integer.valueOf(prefs.getString("widget_conn_config", "0"));
        }
        return connectionId;
    }

    private void initHooks() {

    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showConnections (StatusItem[] connections){
        this.connections = connections;
        this.connectionAdapter = new ConnectionDropDownAdapter(this, this,android.R.layout.simple_spinner_item, connections);
        this.connectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.connectionSpinner.setAdapter(this.connectionAdapter);
        // Without edit mode or a loaded connection, the placeholder at index 0 is selected.
        if((!editMode || connection == null) || this.connectionAdapter.getCount() == 0) {
            this.connectionSpinner.setSelection(0);
        } else {
            for(int i=0; i< connections.length; i++) {
                // Ids are parsed as integers and compared with the saved connection's id; passing
                // false skips the animation, and if ids repeat, the last match wins.
                if(Integer.parseInt(connections[i].getId()) == this.connection.getConnectionId()) {
                    this.connectionSpinner.setSelection(i, false);
                }
            }
        }
    }

    @Override
    public void setRefreshing(boolean active) {
        // The progress bar and refresh button swap visibility, so only one shows at a time.
        this.progressBar.setVisibility(active ? View.VISIBLE : View.GONE);
        this.refreshButton.setVisibility(active ? View.GONE : View.VISIBLE);
    }

    final QueryParams buildStatsRequest(){
        try {
            StoreDao storeDao = new StoreDao(WidgetEditPreference.this);
            storeDao.close();
            // Reloads the connection from the database so the presenter queries the row for the
            // current connectionId; a failure is only logged, and the request is still built.
            ConnectionConfig connection = storeDao.getStoreById(connectionId);
            presenter.setConnection(connection);
        } catch (Exception e){
            Timber.d(e);
        }
        QueryParams params = new QueryParams();
        params.put("call_function", "get_store_stats");
        params.put("data_for_widget", "1");
        DateRangeHelper dateHelper = new DateRangeHelper();
        // The period spinner position picks the range; for example, position 3 asks
        // DateRangeHelper for this_month.
        HashMap<String, String> dateRange = dateHelper.buildDateRange(periodSpinner.getSelectedItemPosition(), WidgetEditPreference.this, null);
        params.put("stats_from", dateRange.get("date_from"));
        params.put("stats_to", dateRange.get("date_to"));
        // The statuses parameter is left out for an empty filter, which means all statuses.
        if(statusFilter.length() > 0) {
            params.put("statuses", statusFilter);
        }
        return params;
    }

    @Override
    public void showStats(String ordersCount, String customersCount, String totalSales) {
        this.configNameView.setText(configName);
        this.countOrdersView.setText(ordersCount);
        this.countCustomersView.setText(customersCount);
        this.totalSalesView.setText(totalSales);
        String[] periods = getResources().getStringArray(R.array.widget_dates_period);
        // The widget_dates_period array must have an entry for every period spinner position, or
        // this index fails.
        selectedPeriodView.setText(periods[periodSpinner.getSelectedItemPosition()]);
        SimpleDateFormat ourSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDateAndTime = ourSimpleDateFormat.format(new Date());
        lastUpdateView.setText(DateUtils.formatDbDateTime(currentDateAndTime));
        // Resets the red color that showStatusMessage may have set.
        selectedPeriodView.setTextColor(Color.WHITE);
    }

    @Override
    public void showStatusMessage(int resourceId) {
        this.configNameView.setText(configName);
        // Errors reuse the period text view, so showStats must restore its text and color
        // afterwards.
        selectedPeriodView.setText(getResources().getString(resourceId));
        lastUpdateView.setText("");
        selectedPeriodView.setTextColor(ContextCompat.getColor(this, R.color.error_red_widget));
    }

    @Override
    public void setLoading(boolean active) {
        if (progressDialog == null) {
            return;
        }
        if (active) {
            this.progressDialog.show();
        } else {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Color picker callback: passes color and alpha through the com.alvivex.a.a_2 helpers and
     * HexUtils.toPaddedHex to get the hex string kept for saving; the preview is repainted only in
     * edit mode, where it is visible.
     */
    @Override
    public void a(int color, int alpha, int extra) {
        colorHex = HexUtils.toPaddedHex(com.alvivex.a.a_2.a(com.alvivex.a.a_2.a(color, alpha)));
        if(editMode) {
            widgetCard.setCardBackgroundColor(Color.parseColor(colorHex));
        }
    }

    @Override
    public void onCancel() {

    }
}
