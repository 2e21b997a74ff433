/*
 * Edits one store connection in a form: it fills the fields from the locally stored record in edit
 * mode or from defaults in add mode, and lets the user scan settings from a QR code, test the
 * connection, load store groups and currencies, and save. The form is copied into the shared
 * `connection` object by collectFormIntoConnection, which many paths call before reading or
 * sending it. Server work runs in AsyncTasks: ActionTask first fetches a version response and
 * then, by its code, starts another task, opens a dialog or saves. Each background task replaces
 * `connection` with the one returned in its ErrorInfo and then moves the SSL spinner to match it.
 * Saving goes to the remote connection repository when a Firebase user is signed in and to the
 * local StoreDao otherwise, and user events from the event bus can sign the user out or show an
 * account error.
 */
package com.tordabex.connection;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import com.Magento.MobileAssistant.R;
import com.tordabex.EventBus;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.SslProtocols;
import com.tordabex.activity.RequestPermissionAppCompatActivity;
import com.tordabex.authorization.AuthorizationActivity;
import com.tordabex.orders.details.tabs.tracking.scanner.ScannerActivity;
import com.tordabex.common.ErrorMessageResolver;
import com.tordabex.connection.dialogs.ConnectionMarker;
import com.tordabex.connection.dialogs.OrdersStatusesDialog;
import com.tordabex.connection.dialogs.StatusColorDialog;
import com.tordabex.connection.dialogs.TestConnectionDialog;
import com.tordabex.database.CurrencyDao;
import com.tordabex.database.StoreDao;
import com.tordabex.database.StoreGroupDao;
import com.tordabex.notification.PushNotifications;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ConnectionErrorHandler;
import com.tordabex.util.PermissionHelper;
import com.tordabex.util.ResponseParser;
import com.tordabex.widgets.StatusItem;
import com.tordabex.widgets.StatusItemAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import timber.log.Timber;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides hosting the form, the activity is the callback target of the colour and status dialogs:
 * onColorPicked and onStatusesSelected write their results straight into the same `connection`
 * object that the dialogs were given.
 */
public class ConnectionConfigActivity extends RequestPermissionAppCompatActivity
        implements
        StatusColorDialog.ColorPickListener,
        OrdersStatusesDialog.StatusesSelectedListener,
        ConnectionMarker {

    /**
     * One dialog field is shared by detectConnection, ActionTask and the tasks it starts. Each new
     * show replaces the field, and whichever step finishes last dismisses it, so a dialog opened
     * by ActionTask for codes 3, 4, 5 and 8 stays up until the follow-up task closes it.
     */
    ProgressDialog progressDialog;
    Spinner connTypeSpinner;
    Spinner storeGroupsSpinner;
    Spinner currenciesSpinner;
    Spinner sslSpinner;
    ImageButton pushSoundsButton;
    ImageButton orderStatusButton;

    EditText storeTitleEdit;
    EditText storeUrlEdit;
    EditText usernameEdit;
    EditText passwordEdit;
    CheckBox getTitleCheck;
    CheckBox askPasswordCheck;
    CheckBox showStoreNameCheck;
    CheckBox newOrderCheck;
    CheckBox newCustomerCheck;
    CheckBox orderStatusesCheck;
    CheckBox showThumbsCheck;
    CheckBox urlWithStoreCodeCheck;
    CheckBox showItemIdCheck;
    CheckBox ringingUntilReviewedCheck;

    /**
     * The working configuration that every request and save uses. Background tasks reassign it
     * from their doInBackground, so after any task finishes it may be a different object from the
     * one that was shown in the form.
     */
    ConnectionConfig connection;

    /**
     * Holds "add_connection" or "edit_connection" and decides whether values come from defaults or
     * from the stored row, whether the password is encrypted, and whether a save inserts or
     * updates.
     */
    String action;
    Activity activity;
    Context context;

    StoreDao connectionDao;
    PreferenceController preferences;

    /**
     * Holds the password exactly as read from a QR code; while the password field still equals it,
     * getPassword returns it without calling encryptPassword.
     */
    String scannedPassword = null;
    /**
     * Becomes false once the user confirms the account error dialog, so later user events cannot
     * open that dialog again.
     */
    boolean accountErrorEnabled = true;
    /**
     * The three task references let a new run cancel the previous one of the same kind, and let
     * onDestroy cancel whatever is still pending.
     */
    StoreGroupsTask storeGroupsTask;
    TestConnectionTask testTask;
    StoreTitleTask storeTitleTask;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps are ordered: the action and `connection` must be set before the views are read,
        // and every view must be found and every adapter attached before applyInitialState reads
        // them.
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        Timber.i("Start connection config activity");
        // Runs before setContentView, so whatever it changes is already in place when the layout
        // is inflated.
        AppHelper.getInstance().applyLanguage();
        setContentView(R.layout.connection_config);
        Toolbar toolbar = findViewById(R.id.toolbar);

        action = getIntent().getAction();

        // An intent with no action is treated as a new connection.
        if (action == null) {
            action = "add_connection";
        }

        if (action.equals("add_connection")) {
            // Analytics failures are only logged, so a tracker problem never stops the screen from
            // opening.
            try {
                MainApp.getInstance().getTracker().setScreenName("Add New Connection Screen");
                MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception exception) {
                Timber.e(exception);
            }
            // A new connection starts as a fresh ConnectionConfig that collectFormIntoConnection
            // later fills from the form.
            connection = new ConnectionConfig();
        }

        if (action.equals("edit_connection")) {
            try {
                MainApp.getInstance().getTracker().setScreenName("Edit Connection Screen");
                MainApp.getInstance().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception exception) {
                Timber.e(exception);
            }

            // Edit mode works on the app's current connection object itself, and its id is shown
            // in the toolbar subtitle.
            connection = MainApp.getInstance().getCurrentConnection();
            toolbar.setSubtitle(
                    getResources().getString(R.string.connection_id)
                            + ": "
                            + connection.connectionId
            );
        }

        setTitle(getResources().getString(R.string.wg_conn_config));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        storeTitleEdit = findViewById(R.id.store_title);
        storeUrlEdit = findViewById(R.id.store_url);
        usernameEdit = findViewById(R.id.username);
        passwordEdit = findViewById(R.id.password);
        getTitleCheck = findViewById(R.id.get_title);
        askPasswordCheck = findViewById(R.id.ask_password);
        showStoreNameCheck = findViewById(R.id.show_store_name);
        showThumbsCheck = findViewById(R.id.show_product_thumbs);
        showItemIdCheck = findViewById(R.id.show_item_id_on_push_title);
        urlWithStoreCodeCheck = findViewById(R.id.url_with_store_code);
        newOrderCheck = findViewById(R.id.pushNotif_newOrder);
        orderStatusesCheck = findViewById(R.id.chbxPushNotif_OrderStatuses);
        newCustomerCheck = findViewById(R.id.pushNotif_newCustomer);
        connTypeSpinner = findViewById(R.id.spinnerConnType);
        storeGroupsSpinner = findViewById(R.id.spinnerStoreGroups);
        currenciesSpinner = findViewById(R.id.spinnerStoreGroupsCurrencies);
        pushSoundsButton = findViewById(R.id.btn_push_sounds);
        sslSpinner = findViewById(R.id.ssl_protocols);
        // The SSL listener is attached before the adapter is set, so it can also fire for the
        // selections made during setup.
        sslSpinner.setOnItemSelectedListener(new ConnectionTypeSelectedListener(this));
        orderStatusButton = findViewById(R.id.pushNotif_OrderStatusChanging);
        // This DAO is used by finishWithSave for the insert or update; the other reads open their
        // own StoreDao.
        connectionDao = new StoreDao(context);

        preferences = new PreferenceController(context);

        storeTitleEdit = (EditText) findViewById(R.id.store_title);
        if (action.equals("add_connection")) {
            storeTitleEdit.setText("My " + getResources().getString(R.string.cart_name));
        }

        urlWithStoreCodeCheck.setVisibility(View.VISIBLE);

        // Converts 66 dp to whole pixels for the current screen density, so the spinner keeps the
        // same physical height on every screen. For example, at density 2.0 it becomes 132 px; the
        // cast drops any fraction.
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP ,
                66 ,
                context.getResources().getDisplayMetrics()
        );
        // Replaces the spinner's layout params with full width and the fixed pixel height computed
        // above.
        android.widget.RelativeLayout.LayoutParams rllp =
                new android.widget.RelativeLayout.LayoutParams(
                        android.widget.RelativeLayout.LayoutParams.MATCH_PARENT ,
                        px
                );
        storeGroupsSpinner.setLayoutParams(rllp);

        FrameLayout connTypeLayout = findViewById(R.id.connTypeLayout);
        FrameLayout storeGroupsLayout = findViewById(R.id.storeGroupsLayout);
        connTypeLayout.setVisibility(View.VISIBLE);
        storeGroupsLayout.setVisibility(View.VISIBLE);

        final Button bShowAdvancedSettings = findViewById(R.id.bShowAdvancedSettings);
        LinearLayout advanced_container = findViewById(R.id.advanced_container);

        // Each listener receives the activity and calls back into it; the advanced button also
        // gets itself and the container it works on.
        bShowAdvancedSettings.setOnClickListener(new ShowLayoutClickListener(this,
                bShowAdvancedSettings, advanced_container));

        ((ImageButton) findViewById(R.id.action_scan_qr)).setOnClickListener(
                new ActivityActionClickListener(this));

        ((Button) findViewById(R.id.help_btn)).setOnClickListener(new OpenUrlClickListener(this));
        usernameEdit.addTextChangedListener(new ModeResetTextWatcher(this));
        passwordEdit.addTextChangedListener(new ConnectionTextWatcher(this));
        ((ImageButton) findViewById(R.id.btn_refresh_store_groups)).setOnClickListener(
                new PrimaryTaskClickListener(this));
        ((LinearLayout) findViewById(R.id.btn_statuses_colors_settings)).setOnClickListener(
                new SecondaryTaskClickListener(this));
        ((Button) findViewById(R.id.btn_detect_conn_type)).setOnClickListener(qrScanListener);
        ((Button) findViewById(R.id.connect_test)).setOnClickListener(connectTestListener);
        ((Button) findViewById(R.id.connect_save)).setOnClickListener(connectSaveListener);
        pushSoundsButton.setOnClickListener(pushSoundsListener);
        orderStatusButton.setOnClickListener(new RefreshTaskClickListener(this));
        orderStatusesCheck.setOnCheckedChangeListener(new AutoSelectCheckedListener(this));
        // The adapter, getSslProtocol and getSslIndex all read the same array from
        // getSslProtocols, so a spinner position always means the same protocol string across all
        // three.
        ArrayAdapter<String> sslAdapter = new ArrayAdapter<String>(this ,
                android.R.layout.simple_spinner_item, getSslProtocols());

        sslAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sslSpinner.setAdapter(sslAdapter);

        // Must be found before applyInitialState, because both loadStoreConfig and
        // collectFormIntoConnection read this checkbox.
        ringingUntilReviewedCheck = (CheckBox) findViewById(R.id.ringing_until_it_is_reviewed);

        ringingUntilReviewedCheck.setOnCheckedChangeListener(new NoOpCheckedListener(this));

        // Fills the form and then copies it into `connection`, so the object matches what the user
        // sees from the start.
        applyInitialState();

        // Subscriptions exist only when a Firebase user is signed in; otherwise the three
        // Disposable fields stay null and onDestroy skips them.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userSubscription = MainApp.getInstance().getUserRepository()
                    .observeUserChanges(user.getUid(), context);
            subscribeAccountDeleted();
            subscribeUserChanges();
        }
    }

    /**
     * Disables the push controls when the "not supported" preference holds "true", then loads
     * either the add-mode defaults or the stored record, and in both cases finishes by syncing the
     * form into `connection`.
     */
    private void applyInitialState() {
        String notificationNotSupported = preferences.getStringOrNull("push_notification_not_supported");
        if (notificationNotSupported != null && notificationNotSupported.equals("true")) {
            enablePushControls(false);
            pushSoundsButton.setEnabled(false);
        }

        if (action.equals("add_connection")) {
            storeTitleEdit.setText("My " + getResources().getString(R.string.cart_name));
            // A new connection starts on the "Auto" protocol; if that string is missing from the
            // list for this API level, getSslIndex falls back to position 0.
            int indexOfSsl = getSslIndex("Auto");
            sslSpinner.setSelection(indexOfSsl, true);
        } else {
            loadStoreConfig();
        }

        collectFormIntoConnection();
    }

    /**
     * Reads the stored row for this connection id as a map of strings and maps each column onto a
     * view or field. When there is no row or it is empty, the method returns early and the form
     * keeps its layout defaults.
     */
    private void loadStoreConfig() {
        Timber.i("Get store config");
        HashMap<String, String> connectionMap =
                new StoreDao(context).getStoreMapById(connection.connectionId);

        if (connectionMap == null || connectionMap.size() <= 0) {
            return;
        }

        String serverUrl = connectionMap.get("store_url");

        // Escaped quotes in the stored title are turned back into plain ones before cleaning, so a
        // stored title of Bob\'s is shown as Bob's.
        storeTitleEdit.setText(ResponseParser.cleanText(
                connectionMap.get("store_title").replace("\\'" , "'")));
        storeUrlEdit.setText(serverUrl);
        usernameEdit.setText(connectionMap.get("username"));
        passwordEdit.setText(connectionMap.get("userpass"));
        String askPass = connectionMap.get("ask_pass");

        // Flags are stored as strings: only "1" checks the box, and null or any other value
        // unchecks it.
        if (askPass != null && connectionMap.get("ask_pass").equals("1")) {
            askPasswordCheck.setChecked(true);
        } else {
            askPasswordCheck.setChecked(false);
        }

        // Unlike the other flags, only an explicit "0" unchecks the title option; null or any
        // other value leaves the box as the layout set it.
        if (connectionMap.get("get_title") != null
                && connectionMap.get("get_title").equals("0")) {
            getTitleCheck.setChecked(false);
        }

        // These three strings are copied only when the row has them, so a null column keeps
        // whatever value `connection` already held.
        if (connectionMap.get("status_colors") != null) {
            connection.statusColors = connectionMap.get("status_colors");
        }

        if (connectionMap.get("push_statuses") != null) {
            connection.pushStatuses = connectionMap.get("push_statuses");
        }

        if (connectionMap.get("order_statuses") != null) {
            connection.orderStatuses = connectionMap.get("order_statuses");
        }

        if (connectionMap.get("show_store_name") != null
                && connectionMap.get("show_store_name").equals("1")) {
            showStoreNameCheck.setChecked(true);
        } else {
            showStoreNameCheck.setChecked(false);
        }
        if (connectionMap.get("show_product_thumb") != null &&
                connectionMap.get("show_product_thumb").equals("1")) {
            showThumbsCheck.setChecked(true);
        } else {
            showThumbsCheck.setChecked(false);
        }

        if (connectionMap.get("url_with_store_code") != null
                && connectionMap.get("url_with_store_code").equals("1")) {
            urlWithStoreCodeCheck.setChecked(true);
        } else {
            urlWithStoreCodeCheck.setChecked(false);
        }

        // A stored type of "1" selects spinner position 1, and every other value selects position
        // 0.
        if (connectionMap.get("connection_type") != null &&
                connectionMap.get("connection_type").equals("1")) {
            connTypeSpinner.setSelection(1);
        } else {
            connTypeSpinner.setSelection(0);
        }

        int indexOfSsl = 0;

        // Per-connection preferences use the key name followed by the id; for example, id 5 gives
        // "show_item_id_on_push_title5". A missing key is written as true first, so the read below
        // always finds a value.
        if (!preferences.contains("show_item_id_on_push_title" + connection.connectionId)) {
            preferences.setBoolean("show_item_id_on_push_title" + connection.connectionId ,
                    true);
        }
        boolean showItemId = preferences.getBoolean("show_item_id_on_push_title" + connection.connectionId);
        showItemIdCheck.setChecked(showItemId);
        String protocol;
        // A missing protocol preference is saved as "Auto" before being read, so the spinner
        // always gets a stored value.
        if (!preferences.contains("ssl_protocol" + connection.connectionId)) {
            preferences.setString("ssl_protocol" + connection.connectionId , "Auto");
        }
        protocol = preferences.getString("ssl_protocol" + connection.connectionId);

        Timber.i("Request protocol: " + protocol);

        indexOfSsl = getSslIndex(protocol);
        sslSpinner.setSelection(indexOfSsl ,  true);

        // The "not supported" preference overrides the stored push columns; only when push is
        // supported are the push checkboxes in edit mode set from the row.
        String notificationNotSupported = preferences.getStringOrNull("push_notification_not_supported");
        if (notificationNotSupported != null && notificationNotSupported.equals("true")) {
            enablePushControls(false);
            pushSoundsButton.setEnabled(false);
        } else {
            if (action.equals("edit_connection")) {
                if (connectionMap.get("push_new_order") != null && connectionMap.get("push_new_order").equals("1")) {
                    newOrderCheck.setChecked(true);
                } else {
                    newOrderCheck.setChecked(false);
                }

                // The order status box is checked whenever the stored push statuses string is
                // non-empty, whatever its contents.
                if (connectionMap.get("push_statuses") != null
                        && !connectionMap.get("push_statuses").isEmpty()) {
                    orderStatusesCheck.setChecked(true);
                } else {
                    orderStatusesCheck.setChecked(false);
                }

                if (connectionMap.get("push_new_customer") != null
                        && connectionMap.get("push_new_customer").equals("1")) {
                    newCustomerCheck.setChecked(true);
                } else {
                    newCustomerCheck.setChecked(false);
                }
                boolean ringingUntilItIsReviewed = connectionMap
                        .get("play_notification_signal_until_it_is_reviewed") != null
                        && connectionMap
                        .get("play_notification_signal_until_it_is_reviewed")
                        .equals("1");
                ringingUntilReviewedCheck.setChecked(ringingUntilItIsReviewed);
            }
        }
        // The device counts as online only when an active network exists, is available, and is
        // connected or connecting.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isConnectedActiveNetwork = connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();

        Timber.i("isConnectedOrConnecting: " + isConnectedActiveNetwork);

        // Store groups and currencies are fetched from the server at most once per day per
        // connection and only when online: ActionTask(7) fetches the version and then runs
        // StoreGroupsTask, whose post-execute step saves the check time under this key. Otherwise
        // both spinners are filled from the local tables.
        if (!AppHelper.getInstance().isDateSavedToday("last_store_groups_check_" + connection.connectionId)
                && isConnectedActiveNetwork) {
            new ActionTask(7).execute();
        } else {
            refreshStoreGroups();
            refreshCurrencyList();
            collectFormIntoConnection();
        }
    }

    /**
     * Both subscriptions receive events on the io scheduler and handle them on the main thread,
     * because signOut and the error dialog touch the UI. A password or email change signs the user
     * out, and a stream error shows the account error dialog.
     */
    private void subscribeUserChanges() {
        changePasswordSubscription = MainApp.getInstance()
                .getEventBus()
                .getUserEvents()
                .filter((Predicate<EventBus.UserEvent>) event -> event == EventBus.UserEvent.CHANGE_PASSWORD
                        || event == EventBus.UserEvent.CHANGE_USER_EMAIL)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (Consumer<EventBus.UserEvent>) userEvent -> signOut(),
                        throwable -> showAccountError(R.string.error_failed_to_load_user_data)
                );
    }

    /**
     * A deleted account, or user data that cannot be loaded, shows the account error dialog; its
     * OK button is what signs the user out.
     */
    private void subscribeAccountDeleted() {
        deleterUserSubscription = MainApp.getInstance()
                .getEventBus()
                .getUserEvents()
                .filter((Predicate<EventBus.UserEvent>) event -> event == EventBus.UserEvent.DELETE_USER
                        || event == EventBus.UserEvent.CANNOT_LOAD_USER_DATA)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        (Consumer<EventBus.UserEvent>) userEvent ->
                                showAccountError(R.string.error_account_has_been_deleted_from_another_device),
                        throwable -> showAccountError(R.string.error_failed_to_load_user_data)
                );
    }

    /**
     * Reuses the dialog found under its tag, or else creates one. The form is collected first, and
     * the dialog gets the same `connection` object, so it sees current values. In add mode it is
     * asked to reload.
     */
    private void showPushStatusesDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment newFragment = fm.findFragmentByTag("PushOrdersStatusesDialog");
        FragmentTransaction ft = fm.beginTransaction();

        collectFormIntoConnection();

        if (newFragment == null) {
            OrdersStatusesDialog statusesDialog = new OrdersStatusesDialog();
            statusesDialog.connection = connection;
            statusesDialog.forceReload = action.equals("add_connection");
            ft.add(statusesDialog, "PushOrdersStatusesDialog");

        } else {
            ft.show(newFragment);
        }

        // The commit is skipped while finishing and allows state loss otherwise, so a late call
        // cannot throw after onSaveInstanceState.
        if (!isFinishing()) {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Works the same way as the push status dialog, but in add mode the colour dialog is opened in
     * preview-only mode.
     */
    private void showStatusColorsDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment newFragment = fm.findFragmentByTag("StatusColorsDialog");
        FragmentTransaction ft = fm.beginTransaction();

        collectFormIntoConnection();

        if (newFragment == null) {
            StatusColorDialog colorDialog = new StatusColorDialog();
            colorDialog.connection = connection;
            colorDialog.previewOnly = action.equals("add_connection");
            ft.add(colorDialog, "StatusColorsDialog");
        } else {
            ft.show(newFragment);
        }

        if (!isFinishing()) {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Copies every form field into `connection`, creating the object if needed. Checkboxes become
     * 1 or 0, and spinner selections become codes. Store group, currency and session key keep
     * their earlier values when the form has nothing for them.
     */
    private void collectFormIntoConnection() {
        if (connection == null) {
            connection = new ConnectionConfig();
        }

        connection.host = ResponseParser.normalizeUrl(storeUrlEdit.getText().toString());
        connection.userKey = usernameEdit.getText().toString();
        // getPassword may encrypt the typed text, so the secret holds the stored or encrypted form
        // rather than always the raw text.
        connection.secret = getPassword();
        connection.storeTitle = storeTitleEdit.getText().toString();
        connection.askPass = askPasswordCheck.isChecked() ? 1 : 0;
        connection.retrieveTitle = getTitleCheck.isChecked() ? 1 : 0;
        connection.connectionType = connTypeSpinner.getSelectedItemPosition();
        // Missing strings get defaults here, so later code can rely on them being non-null:
        // colours fall back to MainApp.orderStatusColors and the status lists to "".
        connection.statusColors =
                connection.statusColors == null ? MainApp.orderStatusColors : connection.statusColors;
        connection.pushStatuses = connection.pushStatuses == null ? "" : connection.pushStatuses;
        connection.orderStatuses = connection.orderStatuses == null ? "" : connection.orderStatuses;
        connection.urlWithStoreCode = urlWithStoreCodeCheck.isChecked() ? 1 : 0;
        connection.showStoreName = showStoreNameCheck.isChecked() ? 1 : 0;
        connection.pushNewOrder = newOrderCheck.isChecked() ? 1 : 0;
        connection.pushNewCustomer = newCustomerCheck.isChecked() ? 1 : 0;
        connection.showProductThumb = showThumbsCheck.isChecked() ? 1 : 0;
        connection.playNotificationSignal = ringingUntilReviewedCheck.isChecked() ? 1 : 0;

        // Both getters return null when their spinner has no adapter or no items.
        String baseCurrency = getSelectedCurrencyCode();
        String storeGroups = getSelectedStoreGroupId();

        // In add mode a missing selection becomes "", while in edit mode null keeps the value
        // already held by `connection`.
        if (action.equals("add_connection")) {
            baseCurrency = (baseCurrency == null) ? "" : baseCurrency;
            storeGroups = (storeGroups == null) ? "" : storeGroups;
        }

        // A random UUID becomes the title only once, and finishWithSave later uses it to select
        // this connection in MainApp.
        if (connection.title == null) {
            connection.title = UUID.randomUUID().toString();
        }

        connection.currency = (baseCurrency == null) ? connection.currency : baseCurrency;
        // The selected group code is turned into a number; with "all stores" selected the code
        // passed in is "-1".
        connection.storeGroupId = ResponseParser.parseId(
                (storeGroups == null) ? String.valueOf(connection.storeGroupId) : storeGroups);

        // In edit mode a missing session key is filled from the stored row, so saving does not
        // drop it.
        if (connection.sessionKey == null && action.equals("edit_connection")) {
            HashMap<String, String> connectionMap =
                    new StoreDao(context).getStoreMapById(connection.connectionId);
            if (connectionMap != null) {
                connection.sessionKey = connectionMap.get("session_key");
            }
        }

        // This runs last, so an unchecked order status box always clears the push statuses, even a
        // value just loaded or picked in the dialog.
        if (!orderStatusesCheck.isChecked()) {
            connection.pushStatuses = "";
        }
    }

    /**
     * The form is collected first, so both save paths work on current values.
     */
    private void saveConnection() {
        Timber.i("Save connection");
        collectFormIntoConnection();

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            saveToServer();
        } else {
            finishWithSave(true);
        }
    }

    /**
     * The remote save runs asynchronously. On success finishWithSave(false) skips the local DAO
     * and the push settings fetch; on failure the screen stays open and a toast shows the message
     * that ErrorMessageResolver picks for the exception, which may be null.
     */
    private void saveToServer() {
        MainApp.getInstance()
                .getConnectionRepository()
                .saveConnection(connection)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        finishWithSave(false);
                    } else {
                        Exception exception = task.getException();
                        if (exception != null) {
                            Timber.e(exception);
                        }
                        showToast(getString(ErrorMessageResolver.INSTANCE
                                .errorStringRes(exception)));
                    }
                });
    }

    /**
     * Leaves only the base currency item and selects it; used when the server returned no
     * currencies.
     */
    private void resetCurrencySpinner() {
        StatusItem[] currencyItems = createCurrencyItems(1);
        setCurrencyAdapter(currencyItems, 0);
    }

    /**
     * Leaves only the "all stores" item and selects it; used when the server returned no store
     * groups.
     */
    private void resetStoreGroupsSpinner() {
        StatusItem[] storeGroupsItems = createStoreGroupItems(1);
        setStoreGroupAdapter(storeGroupsItems, 0);
    }

    /**
     * Request 123 carries an "enable_push" flag, true when absent, into enablePushControls.
     * Request 321 is the QR scan started by scanQrCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.i("Connection config activity -> On Activity Result ");
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                boolean enablePush = data.getBooleanExtra("enable_push", true);
                enablePushControls(enablePush);

            }

        } else if (requestCode == 321) {
            if (resultCode == RESULT_OK) {
                // The barcode text is Base64 of UTF-8 JSON. Bad Base64 throws
                // IllegalArgumentException, which is logged and leaves resultString null, so the
                // read error toast is shown.
                String encodedString = data.getStringExtra("barcode");
                String resultString = null;

                try {
                    byte[] decode = Base64.decode(encodedString, Base64.DEFAULT);
                    resultString = new String(decode, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException exception) {
                    Timber.e(exception);
                }

                if (resultString != null) {
                    Timber.i("Scan result not null");
                    JSONObject jsonObject;
                    String url, login, password;

                    try {
                        // Text that is empty or not JSON shows an error toast and stops. JSON that
                        // is an array passes this check, but building a JSONObject from it throws,
                        // which is only logged.
                        if (resultString.length() <= 0 || !ServerConnection.isJsonOrArray(resultString)) {
                            showToast("Error: scan unsuccessful");
                            Timber.w("Error: scan unsuccessful");
                            return;
                        }

                        jsonObject = new JSONObject(resultString);
                        if (jsonObject.has("url")) {
                            url = jsonObject.getString("url");
                            // A single trailing slash is dropped before normalizing, so a url
                            // ending in "/" is shown without it.
                            if (url.length() > 0 && url.charAt(url.length() - 1) == '/') {
                                url = url.substring(0, url.length() - 1);
                            }
                            url = ResponseParser.normalizeUrl(url);
                            storeUrlEdit.setText(url);
                        }

                        // "login" takes priority; "username" is read only when "login" is absent.
                        if (jsonObject.has("login")) {
                            login = jsonObject.getString("login");
                            usernameEdit.setText(login);
                        } else if (jsonObject.has("username")) {
                            login = jsonObject.getString("username");
                            usernameEdit.setText(login);
                        }

                        if (jsonObject.has("password")) {
                            password = jsonObject.getString("password");

                            // Remembering the scanned value makes getPassword send it as scanned,
                            // without encryption, while the field still holds that exact text.
                            scannedPassword = password;
                            passwordEdit.setText(password);
                        }

                        // This toast appears whenever the JSON parsed, even if it had none of the
                        // expected keys.
                        showToast(getResources().getString(R.string.str_configuration_applied));

                    } catch (JSONException exception) {
                        Timber.e(exception);
                    }

                } else {
                    showToast(getResources().getString(R.string.qr_code_read_settings_error));
                    Timber.w("Cannot read connection settings. Please, try again.");
                    return;
                }
            } else if (resultCode == RESULT_CANCELED) {
                Timber.i("App -> Scan unsuccessful");
            }
        }
    }

    /**
     * These listeners are built when the object is constructed, before onCreate, and each is given
     * the activity; onCreate attaches them to their buttons.
     */
    private View.OnClickListener qrScanListener = new ConnectClickListener(this);

    private View.OnClickListener connectTestListener = new ThirdTaskClickListener(this);

    private View.OnClickListener connectSaveListener = new ConnectButtonListener(this);

    private View.OnClickListener pushSoundsListener = new PushSoundsClickListener(this);


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity and still goes on to the superclass handler.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    final boolean isStoreUrlValid() {
        String serverUrl = ResponseParser.normalizeUrl(storeUrlEdit.getText().toString());

        if (!serverUrl.equals("") && !serverUrl.equals("http://") && !serverUrl.equals("https://")) {
            return true;

        } else {
            new ConnectionErrorHandler(context, activity).showError(1555551);

            return false;
        }
    }

    /**
     * Selects type 0 and starts a first, non-retry detection request for that type.
     */
    final void resetConnectionType() {
        int connectionType = 0;
        connTypeSpinner.setSelection(connectionType);
        detectConnection(connectionType, false);
    }

    /**
     * Both TestConnectionTask and StoreTitleTask send this function name, so the title option
     * decides whether the server is also asked for the store title.
     */
    private String getTestFunction() {
        String callFunction;

        if (getTitleCheck.isChecked()) {
            callFunction = "get_store_title";
        } else {
            callFunction = "test_config";
        }
        return callFunction;
    }

    /**
     * Builds the currency spinner from the local table, with the base currency item at index 0.
     * The stored "currency" code chooses the selection; for example, a code that is third in the
     * table is selected at index 3. Index 0 is kept when nothing matches.
     */
    private void refreshCurrencyList() {
        CurrencyDao currencyDao = new CurrencyDao(context);
        List<ContentValues> currenciesList = currencyDao.getByConnection(connection.connectionId);
        StatusItem[] currencyItems = createCurrencyItems(1);
        String baseCurrency = "";
        int indexOfBaseCurrency = 0;

        HashMap<String, String> connectionMap =
                new StoreDao(context).getStoreMapById(connection.connectionId);

        if (connectionMap != null) {
            baseCurrency = connectionMap.get("currency");
            // A missing stored currency becomes "", so equals can run on it.
            if (baseCurrency == null || baseCurrency.equals("")) {
                baseCurrency = "";
            }
        }

        if (currenciesList != null && currenciesList.size() > 0) {
            currencyItems = createCurrencyItems(currenciesList.size() + 1);

            for (int i = 0; i < currenciesList.size(); ++i) {
                ContentValues currency = currenciesList.get(i);
                String currencyCode = currency.getAsString("code");
                currencyItems[i + 1] = new StatusItem(
                        currency.getAsString("name") ,
                        currencyCode
                );
                if (baseCurrency.equals(currencyCode)) {
                    indexOfBaseCurrency = i + 1;
                }
            }
        }

        setCurrencyAdapter(currencyItems, indexOfBaseCurrency);
    }

    /**
     * Returns the code of the selected currency item. With no adapter or no items, or a null item,
     * it returns null; a negative position (nothing selected) is read as index 0.
     */
    private String getSelectedCurrencyCode() {
        String code = null;
        ArrayAdapter<StatusItem> storeAdapter = (ArrayAdapter<StatusItem>) (currenciesSpinner.getAdapter());

        if (storeAdapter == null || storeAdapter.getCount() <= 0) {
            return code;
        }

        int indexOfBaseCurrency = currenciesSpinner.getSelectedItemPosition();
        if (indexOfBaseCurrency <= -1) {
            indexOfBaseCurrency = 0;
        }
        StatusItem currentCurrency =
                storeAdapter.getItem(indexOfBaseCurrency);
        if (currentCurrency == null) {
            return code;
        }
        code = currentCurrency.getCode();

        return code;
    }

    /**
     * Decides whether the typed password must be encrypted. Text equal to the scanned password is
     * returned as is. In add mode any other text is encrypted. In edit mode text equal to the
     * stored "userpass" or empty is returned unchanged, so saving an untouched form does not
     * encrypt the stored value again; for example, stored "abc" with field "abc" stays "abc".
     */
    private String getPassword() {
        String password = passwordEdit.getText().toString();

        if (scannedPassword == null || !scannedPassword.equals(password)) {
            if (action.equals("edit_connection")) {
                HashMap<String, String> connectionMap =
                        new StoreDao(context).getStoreMapById(connection.connectionId);

                if (!password.equals(connectionMap.get("userpass")) && !password.equals("")) {
                    password = ResponseParser.encryptPassword(password);
                }

            } else {
                password = ResponseParser.encryptPassword(password);
            }

        }

        return password;
    }

    /**
     * Maps the spinner position back to its protocol string through the same array the adapter
     * shows.
     */
    private String getSslProtocol() {
        int current = sslSpinner.getSelectedItemPosition();
        return getSslProtocols()[current];
    }

    /**
     * The list depends on the platform level: 26 and up get the list without SSLv3, 21 to 25 get
     * the full list, and older devices get the legacy list.
     */
    private String[] getSslProtocols() {
        return Build.VERSION.SDK_INT >= 26
                ? SslProtocols.SSL_PROTOCOLS_NO_SSLV3
                : (Build.VERSION.SDK_INT >= 21
                ? SslProtocols.SSL_PROTOCOLS_ALL : SslProtocols.SSL_PROTOCOLS_LEGACY);
    }

    /**
     * Adds an endpoint path to the normalized url by spinner position: position 1 adds
     * MainApp.connectorPath and position 0 adds the bridge path, each only when the url does not
     * already contain it.
     */
    String getBaseUrl() {
        String serverUrl = getNormalizedStoreUrl();

        boolean connType = connTypeSpinner.getSelectedItemPosition() == 1;

        if (connType && (!serverUrl.contains(MainApp.connectorPath))) {
            serverUrl += MainApp.connectorPath;
        }

        boolean smallConnType = connTypeSpinner.getSelectedItemPosition() == 0;
        String bridgePath = "mobile-bridge.php?mob=1";

        if (smallConnType && (!serverUrl.contains(bridgePath))) {
            serverUrl += bridgePath;
        }

        return serverUrl;
    }

    String getNormalizedStoreUrl() {
        String serverUrl = ResponseParser.normalizeUrl(storeUrlEdit.getText().toString());

        if (serverUrl.isEmpty()) {
            return serverUrl;
        }

        if (connection.sslProtocol.equals("no SSL")) {
            if (!serverUrl.contains("http://")) {
                serverUrl = "http://" + serverUrl;
            }
        } else {
            if (!serverUrl.contains("https://")) {
                serverUrl = "https://" + serverUrl;
            }
        }

        if (serverUrl.charAt(serverUrl.length() - 1) != '/') {
            serverUrl += "/";
        }

        return serverUrl;
    }

    /**
     * Scans the QR code at once when the camera is allowed; otherwise asks for it (request 100,
     * which PermissionHelper answers with scanQrCode).
     */
    void runActivityAction() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When the user has declined the camera before, PermissionHelper shows its explanation
            // instead of the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                PermissionHelper.showQrCameraPermission(this);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } else {
            scanQrCode();
        }
    }

    /**
     * The scan result returns to onActivityResult under request 321.
     */
    public void scanQrCode() {
        Timber.i("Scan QR config");
        Intent qrIntent = new Intent();
        qrIntent.setClass(this, ScannerActivity.class);
        qrIntent.putExtra("SCAN_MODE", "QR_CODE_MODE");

        startActivityForResult(qrIntent, 321);
    }

    /**
     * Picks the probe url by type: 1 uses the bridge script and 0 uses MainApp.connectorPath, and
     * any other value leaves it empty. The response and both arguments go to
     * ConnectionCheckCallback.
     */
    void detectConnection(int connectionType, boolean isRetry) {
        String serverUrl = getNormalizedStoreUrl();
        String requestUrl = "";

        if (connectionType == 1) {
            requestUrl = serverUrl + "mobile-bridge.php?mob=1";
        } else if (connectionType == 0) {
            String path = MainApp.connectorPath;
            if (urlWithStoreCodeCheck.getVisibility() == View.VISIBLE && urlWithStoreCodeCheck.isChecked()) {
                // "index.php/" is left out of this request only; the shared static path is not
                // changed.
                path = path.replace("index.php/", "");
            }
            requestUrl = serverUrl + path;
        }

        // A new cancelable dialog replaces the shared field for the length of the request.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.wg_loading));
        progressDialog.setCancelable(true);
        progressDialog.show();

        Timber.i("Detected connection with ION");
        com.koushikdutta.ion.builder.LoadBuilder<com.koushikdutta.ion.builder.Builders.Any.B> loadBuilder = com.koushikdutta.ion.Ion.with(context);
        loadBuilder.load(requestUrl);
        com.koushikdutta.ion.builder.Builders.Any.B requestBuilder = (com.koushikdutta.ion.builder.Builders.Any.B) loadBuilder;
        // The request times out after 60000 ms, which is 60 seconds.
        requestBuilder.setTimeout(60000);
        // Level 2 is Android's VERBOSE log level, so Ion logs everything under the "DEBUG_MA" tag.
        requestBuilder.setLogging("DEBUG_MA", 2);
        // withResponse passes the full response, not only the body string, to the callback.
        requestBuilder.asString().withResponse().setCallback(new ConnectionCheckCallback(this, connectionType, isRetry));
    }

    /**
     * The requested state is overridden in two ways: a false global "push_enable" preference (true
     * when absent) disables the controls, and the "not supported" preference both unchecks and
     * disables them. For example, enable=true with push_enable=false leaves all four controls
     * disabled.
     */
    private void enablePushControls(boolean enable) {
        boolean pushEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("push_enable", true);
        if (!pushEnabled) {
            enable = pushEnabled;
        }

        String notificationNotSupported = new PreferenceController(context)
                .getStringOrNull("push_notification_not_supported");
        if (notificationNotSupported != null && notificationNotSupported.equals("true")) {
            newOrderCheck.setChecked(false);
            orderStatusesCheck.setChecked(false);
            newCustomerCheck.setChecked(false);
            enable = false;
        }

        Timber.i("enablePush: " + enable);
        newOrderCheck.setEnabled(enable);
        orderStatusesCheck.setEnabled(enable);
        newCustomerCheck.setEnabled(enable);
        orderStatusButton.setEnabled(enable);
    }

    /**
     * Order matters: an insert returns the new id and stores it in `connection` before the per-id
     * preference keys below are built from it. With saveLocally false nothing goes into the DAO,
     * but the preferences and current connection are still set.
     */
    private void finishWithSave(boolean saveLocally) {
        if (saveLocally) {
            if (action.equals("add_connection")) {
                connection.connectionId = connectionDao.insert(connection);
            } else if (action.equals("edit_connection")) {
                connectionDao.update(connection);
            }
        }

        preferences.setBoolean("show_item_id_on_push_title" + connection.connectionId,
                showItemIdCheck.isChecked());
        // The protocol saved here comes from the spinner, which the last task has synced to the
        // connection's protocol.
        int current = sslSpinner.getSelectedItemPosition();
        String protocol = getSslProtocols()[current];
        preferences.setString("ssl_protocol" + connection.connectionId, protocol);
        // The connection is looked up by its title, the UUID that collectFormIntoConnection
        // assigned.
        MainApp.getInstance().setCurrentConnectionByName(connection.title);

        // Push settings are fetched only after a local save; both the result and any error are
        // ignored, so the screen does not wait for them.
        if (saveLocally) {
            PushNotifications.Companion.fetchPushSettings(connection)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(result -> {}, throwable -> {});
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // RESULT_OK carries no data; the caller only learns that a save happened.
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * onPreExecute runs on the main thread and reads the form, doInBackground sends the request
     * with TLS retry and keeps the returned connection, and onPostExecute shows the result dialog.
     */
    private class TestConnectionTask extends AsyncTask<Void, Void, ErrorInfo> {
        QueryParams request;
        String sslProtocol = null;

        @Override
        protected ErrorInfo doInBackground(Void... params) {
            ServerConnection serverConnection = new ServerConnection();
            serverConnection.setStoreConfig(connection);
            serverConnection.setParams(request);
            serverConnection.setTlsRetry(true);

            ErrorInfo errorInfo = serverConnection.requestModule();
            connection = errorInfo.connection;

            return errorInfo;
        }

        @Override
        protected void onPreExecute() {
            request = new QueryParams();
            request.put("call_function", getTestFunction());

            String selConnHost = connection.host;

            // The store group goes under a key from AppHelper.getGroupIdKey, and only when a host
            // is set.
            if (selConnHost != null && selConnHost.length() > 0) {
                String storeGroups = getSelectedStoreGroupId();
                String groupKey = AppHelper.getGroupIdKey(connection);
                request.put(groupKey, storeGroups);
            }

            sslProtocol = getSslProtocol();
        }

        @Override
        protected void onPostExecute(ErrorInfo payload) {
            Timber.i("Test connection result");
            // Moves the spinner to the protocol the connection ended up with, for example after a
            // TLS retry picked another one.
            int indexOfSsl = getSslIndex(connection.sslProtocol);
            sslSpinner.setSelection(indexOfSsl, true);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (payload.jsonObject == null) {
                showTestResult(payload);
                Timber.i("Test connection result json object is null");
            } else {
                showTestResult(payload);
                try {
                    // When a title was asked for and returned, it replaces the form title, with
                    // escaped quotes undone.
                    if (getTitleCheck.isChecked() && payload.jsonObject.has("title")) {
                        String title = payload.jsonObject.getString("title").replace("\\'" , "'");

                        storeTitleEdit.setText(title);
                    }

                } catch (JSONException exception) {
                    Timber.e(exception);
                }
            }
        }
    }

    /**
     * Sends two requests in a row on one ServerConnection, get_stores and then get_currencies, and
     * returns a JSON object holding the "stores" and "currencies" arrays that came back non-empty.
     * With forceRefresh, statistics are turned on for both requests.
     */
    private class StoreGroupsTask extends AsyncTask<Void, Void, JSONObject> {
        String storeUrl;
        String sslProtocol = null;
        boolean forceRefresh;

        public StoreGroupsTask(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            Timber.i("Get store groups");
            JSONObject jsonObject = new JSONObject();
            JSONArray stores;
            JSONArray currencies;

            QueryParams request = new QueryParams();
            ServerConnection serverConnection = new ServerConnection();
            request.put("call_function" , "get_stores");
            serverConnection.setActivity(activity);
            serverConnection.setStoreConfig(connection);
            serverConnection.setParams(request);
            serverConnection.setStatsEnabled(forceRefresh);

            ErrorInfo errorInfo = serverConnection.requestModule();
            connection = errorInfo.connection;

            // An error on the store request returns an empty object at once, so currencies are not
            // requested; in edit mode this resets both spinners to their single default item.
            if (errorInfo != null && errorInfo.errorId != 0) {
                return jsonObject;
            }

            if (errorInfo != null && errorInfo.errorId == 0) {
                stores = ResponseParser.parseJsonArray(errorInfo);

                if (stores != null && stores.length() > 0) {
                    try {
                        jsonObject.put("stores", stores);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }
            }

            // The same request map is cleared and reused, and resetWithParams loads it into the
            // connection object for the second call.
            request.clear();
            request.put("call_function", "get_currencies");
            serverConnection.setActivity(activity);
            serverConnection.setStoreConfig(connection);
            serverConnection.resetWithParams(request);
            serverConnection.setStatsEnabled(forceRefresh);

            errorInfo = serverConnection.requestModule();
            connection = errorInfo.connection;
            currencies = ResponseParser.parseJsonArray(errorInfo);

            // Currencies are kept only when the array is non-empty and the second request had no
            // error.
            if (currencies != null && currencies.length() > 0
                    && errorInfo.errorId == 0) {
                try {
                    jsonObject.put("currencies", currencies);
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }

            return jsonObject;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread, so the spinners are disabled and the loader shown before
            // the requests start.
            setLoading(true);
            storeUrl = getBaseUrl();
            sslProtocol = getSslProtocol();
        }

        /**
         * In edit mode the check time is saved, and the lists are written to the local tables and
         * reloaded from there, or reset to one default item when missing. In add mode the spinners
         * are filled straight from the JSON, and a missing list leaves its spinner as it was.
         */
        @Override
        protected void onPostExecute(JSONObject payload) {
            Timber.i("Get store groups result");
            int indexOfSsl = getSslIndex(connection.sslProtocol);
            sslSpinner.setSelection(indexOfSsl, true);
            setLoading(false);
            JSONArray stores = null;
            JSONArray currencies = null;

            try {
                if (payload.has("stores") && payload.getJSONArray("stores") != null) {
                    stores = payload.getJSONArray("stores");
                }

                if (payload.has("currencies") && payload.getJSONArray("currencies") != null) {
                    currencies = payload.getJSONArray("currencies");
                }
            } catch (JSONException e) {
                Timber.e(e);
            }

            if (action.equals("edit_connection")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                long time = calendar.getTimeInMillis();
                // The time is saved as milliseconds since the epoch under the per-connection key
                // that loadStoreConfig checks.
                preferences.setLong("last_store_groups_check_" + connection.connectionId , time);
                if (stores != null) {
                    saveStoreGroups(stores);
                } else {
                    resetStoreGroupsSpinner();
                }
                if (currencies != null) {
                    saveCurrencies(currencies);
                } else {
                    resetCurrencySpinner();
                }
            } else {
                if (stores != null) {
                    updateStoreGroups(stores);
                }
                if (currencies != null) {
                    updateCurrencies(currencies);
                }
            }
        }
    }

    /**
     * Sends the same request as TestConnectionTask but keeps only the JSON response, and always
     * ends by saving the connection.
     */
    private class StoreTitleTask extends AsyncTask<Void, Void, JSONObject> {

        QueryParams request;
        String sslProtocol = null;

        @Override
        protected JSONObject doInBackground(Void... params) {
            ServerConnection serverConnection = new ServerConnection();
            serverConnection.setStoreConfig(connection);
            serverConnection.setParams(request);
            serverConnection.setTlsRetry(true);

            ErrorInfo errorInfo = serverConnection.requestModule();
            connection = errorInfo.connection;

            return errorInfo.jsonObject;

        }

        @Override
        protected void onPreExecute() {
            request = new QueryParams();
            request.put("call_function" , getTestFunction());

            String selConnHost = connection.host;

            if (selConnHost != null && selConnHost.length() > 0) {
                String storeGroups = getSelectedStoreGroupId();
                String groupKey = AppHelper.getGroupIdKey(connection);
                request.put(groupKey , storeGroups);
            }

            sslProtocol = getSslProtocol();
        }

        @Override
        protected void onPostExecute(JSONObject payload) {
            Timber.i("Get store title request result");
            int indexOfSsl = getSslIndex(connection.sslProtocol);
            sslSpinner.setSelection(indexOfSsl ,  true);

            // The dialog is dismissed only while the activity is not finishing.
            if (progressDialog != null && progressDialog.isShowing() && !activity.isFinishing()) {
                progressDialog.dismiss();
            }

            if (payload != null) {
                Timber.i("Result not null");
                try {
                    if (getTitleCheck.isChecked() && payload.has("title")) {
                        storeTitleEdit.setText(payload.getString("title"));

                    }
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }

            // The save runs whether or not a title came back, so a failed title fetch still saves
            // the form.
            saveConnection();
        }

    }

    /**
     * Returns an array of the given size with only slot 0 filled, by the base currency item with
     * code "base_currency"; callers fill the other slots. The size must be at least 1.
     */
    private StatusItem[] createCurrencyItems(int size) {
        StatusItem[] currencyItems = new StatusItem[size];
        String currencyAll = getResources().getString(R.string.str_base_currency);
        currencyItems[0] = new StatusItem(currencyAll , "base_currency");

        return currencyItems;
    }

    /**
     * Builds the store group spinner from the local table, with "all stores" at index 0. The
     * stored "store_group_id" is compared by parsed id; for example, stored "3" with groups 1 and
     * 3 selects index 2. Index 0 stays selected when nothing matches.
     */
    private void refreshStoreGroups() {
        StoreGroupDao storeGroupDao = new StoreGroupDao(context);
        List<ContentValues> storeGroupsList = storeGroupDao.getByConnection(connection.connectionId);

        StatusItem[] storeGroupItems = createStoreGroupItems(1);

        int defaultStoreGroupId = 0;
        int indexOfStoreGroup = 0;
        HashMap<String, String> connectionMap =
                new StoreDao(context).getStoreMapById(connection.connectionId);
        if (connectionMap != null) {
            String defaultStoreGroup = connectionMap.get("store_group_id");

            if (defaultStoreGroup != null && !defaultStoreGroup.equals("")) {
                defaultStoreGroupId = ResponseParser.parseId(defaultStoreGroup);
            }
        }

        if (storeGroupsList != null && storeGroupsList.size() > 0) {
            storeGroupItems = createStoreGroupItems(storeGroupsList.size() + 1);

            for (int i = 0; i < storeGroupsList.size(); ++i) {
                ContentValues storeGroup = storeGroupsList.get(i);
                String groupId = storeGroup.get("group_id").toString();
                storeGroupItems[i + 1] =
                        new StatusItem(storeGroup.get("name").toString() , groupId, storeGroup.get("website").toString());

                if (defaultStoreGroupId == ResponseParser.parseId(groupId)) {
                    indexOfStoreGroup = i + 1;
                }
            }
        }

        setStoreGroupAdapter(storeGroupItems, indexOfStoreGroup);
    }

    /**
     * Slot 0 always holds "all stores", with code "-1" and the "all websites" label; callers fill
     * the other slots.
     */
    private StatusItem[] createStoreGroupItems(int size) {
        StatusItem[] storeGroupItems = new StatusItem[size];
        Resources res = getResources();
        String allStores = res.getString(R.string.str_all_stores);
        String allWebsites = res.getString(R.string.str_all_websites);
        storeGroupItems[0] = new StatusItem(allStores ,  "-1" , allWebsites);

        return storeGroupItems;
    }

    /**
     * Works like getSelectedCurrencyCode but for the store group spinner: null when the spinner
     * has no adapter, no items or a null item, and a negative position is read as index 0.
     */
    private String getSelectedStoreGroupId() {
        String code = null;
        ArrayAdapter<StatusItem> storeAdapter = (ArrayAdapter<StatusItem>) (storeGroupsSpinner.getAdapter());

        if (storeAdapter == null || storeAdapter.getCount() <= 0) {
            return code;
        }

        int indexOfStoreGroup = storeGroupsSpinner.getSelectedItemPosition();

        if (indexOfStoreGroup <= -1) {
            indexOfStoreGroup = 0;
        }

        StatusItem currentStoreGroup = storeAdapter.getItem(indexOfStoreGroup);

        if (currentStoreGroup == null) {
            return code;
        }

        code = currentStoreGroup.getCode();
        return code;
    }

    /**
     * Disables both spinners and shows the inline progress layout while loading, and reverses both
     * when done.
     */
    void setLoading(boolean isLoading) {
        storeGroupsSpinner.setEnabled(!isLoading);
        storeGroupsSpinner.setClickable(!isLoading);
        currenciesSpinner.setEnabled(!isLoading);
        currenciesSpinner.setClickable(!isLoading);

        RelativeLayout progressBarLayout = findViewById(R.id.progress_bar_layout);
        int progressBarVisibility = isLoading ? View.VISIBLE : View.GONE;
        progressBarLayout.setVisibility(progressBarVisibility);
    }

    /**
     * Each call builds a new adapter and then re-collects the form, so connection.storeGroupId
     * follows the new selection.
     */
    private void setStoreGroupAdapter(StatusItem[] options, int selection) {
        StatusItemAdapter storeAdapter = new StatusItemAdapter(this , R.layout.spinnersub_view, options);
        storeGroupsSpinner.setAdapter(storeAdapter);
        storeGroupsSpinner.setSelection(selection);
        collectFormIntoConnection();
    }

    /**
     * Keeps the first object for each "code" in its original order and drops later repeats; for
     * example, codes USD, EUR, USD become USD, EUR. An entry that fails to parse is logged and
     * skipped.
     */
    private JSONArray removeDuplicateCodes(JSONArray currencies) {
        Timber.i("Remove duplicates");
        JSONArray removedCurrencies = new JSONArray();
        Map<String, String> codeMapping = new HashMap<>();

        int offset = 0;
        for (int i = 0; i < currencies.length(); i++) {
            try {
                JSONObject object = currencies.getJSONObject(i);

                if (!codeMapping.containsKey(object.getString("code"))) {
                    codeMapping.put(object.getString("code") , object.getString("name"));
                    removedCurrencies.put(offset++ , object);
                }

            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        return removedCurrencies;
    }

    /**
     * An empty array leaves the spinner unchanged. Otherwise repeats are removed and the items sit
     * after the base currency item.
     */
    private void updateCurrencies(JSONArray currencies) {
        Timber.i("Set currencies force");

        if (currencies.length() <= 0) {
            return;
        }

        currencies = removeDuplicateCodes(currencies);
        StatusItem[] currencyItems = createCurrencyItems(currencies.length() + 1);

        for (int i = 0; i < currencies.length(); i++) {
            try {
                JSONObject object = currencies.getJSONObject(i);
                StatusItem item = new StatusItem(
                        object.get("name").toString(),
                        object.get("code").toString()
                );
                currencyItems[i + 1] = item;

            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        // The old selection position is kept, not its code, so the same index now points at
        // whatever item the new list has there.
        setCurrencyAdapter(currencyItems, currenciesSpinner.getSelectedItemPosition());
    }

    /**
     * A plain ArrayAdapter displays each item through its toString, and setting it re-collects the
     * form so connection.currency follows the selection.
     */
    private void setCurrencyAdapter(StatusItem[] options, int selection) {
        ArrayAdapter<StatusItem> currencyAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, options);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currenciesSpinner.setAdapter(currencyAdapter);
        currenciesSpinner.setSelection(selection);
        collectFormIntoConnection();
    }

    /**
     * Like updateCurrencies but without removing repeats, and it also keeps the old selection
     * position rather than its code.
     */
    private void updateStoreGroups(JSONArray groups) {
        Timber.i("Set store group force");

        if (groups.length() <= 0) {
            return;
        }

        StatusItem[] storeGroupItems = createStoreGroupItems(groups.length() + 1);

        for (int i = 0; i < groups.length(); i++) {
            try {
                JSONObject object = groups.getJSONObject(i);
                StatusItem item = new StatusItem(
                        object.get("name").toString(),
                        object.get("group_id").toString(),
                        object.get("website").toString()
                );
                storeGroupItems[i + 1] = item;
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        // As with currencies, the old position is reused as the selection for the new list.
        setStoreGroupAdapter(storeGroupItems, storeGroupsSpinner.getSelectedItemPosition());
    }

    /**
     * The dialog appears only while the activity is at least resumed and account errors are still
     * enabled. It cannot be cancelled; its OK button stops further account dialogs and signs out.
     */
    private void showAccountError(int errorMessageId) {
        boolean isResumed = getLifecycle().getCurrentState()
                .isAtLeast(android.arch.lifecycle.Lifecycle.State.RESUMED);
        if (isResumed && accountErrorEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.account_error_occurred);
            // Joins the two message strings with " . "; the 2 in each specifier is only a minimum
            // width.
            builder.setMessage(String.format(
                    "%1$2s . %2$2s",
                    getString(errorMessageId),
                    getString(R.string.account_monitoring_is_terminated)
            ));
            builder.setPositiveButton(
                    R.string.zxing_button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            accountErrorEnabled = false;
                            signOut();
                            dialogInterface.dismiss();
                        }
                    }
            );

            builder.show();
        }
    }

    /**
     * Clears the anonymous flag in "user_profile", and if a Firebase user is present also disposes
     * the user subscription and clears the current connection, stored connections, repository
     * listening and auth manager. Then it opens AuthorizationActivity as a new task that clears
     * the old one.
     */
    private void signOut() {
        SharedPreferences.Editor editor = getSharedPreferences("user_profile", MODE_PRIVATE).edit();
        editor.putBoolean("is_user_anonymously", false);
        editor.apply();

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            userSubscription.dispose();
            MainApp.getInstance().clearCurrentConnection();
            MainApp.getInstance().getUserRepository().clearConnections(context);
            MainApp.getInstance().getConnectionRepository().stopListening();
            MainApp.getInstance().getAuthManager().reset();
        }

        Intent intent = new Intent(ConnectionConfigActivity.this, AuthorizationActivity.class);
        intent.putExtra("from_main_activity", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * All three subscriptions are disposed in onDestroy.
     */
    io.reactivex.disposables.Disposable userSubscription;
    io.reactivex.disposables.Disposable changePasswordSubscription;
    io.reactivex.disposables.Disposable deleterUserSubscription;


    /**
     * Cancelling the pending tasks means AsyncTask skips their onPostExecute, which would
     * otherwise touch views of a destroyed activity. The subscriptions are disposed before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (actionTask != null) {
            actionTask.cancel(true);
        }
        if (storeGroupsTask != null) {
            storeGroupsTask.cancel(true);
        }
        if (testTask != null) {
            testTask.cancel(true);
        }
        if (storeTitleTask != null) {
            storeTitleTask.cancel(true);
        }

        if (userSubscription != null) {
            userSubscription.dispose();
        }

        if (changePasswordSubscription != null) {
            changePasswordSubscription.dispose();
        }

        if (deleterUserSubscription != null) {
            deleterUserSubscription.dispose();
        }

        super.onDestroy();
    }

    /**
     * Cancelled in onDestroy when set.
     */
    ActionTask actionTask;

    /**
     * Runs a version check first and then a follow-up chosen by its code: 1 and 7 load store
     * groups (1 with statistics), 2 opens the colour dialog, 3 tests the connection, 4 fetches the
     * title and saves, 5 saves, 6 opens the push status dialog, and 8 either fetches the title and
     * then saves or saves directly.
     */
    class ActionTask extends AsyncTask<Void, Void, ErrorInfo> {

        String sslProtocol = null;
        /**
         * This code shadows the activity's `action` string inside the task, so `action` in this
         * class always means the numeric code.
         */
        int action;

        ActionTask(int action) {
            this.action = action;
            // The form is collected while the task is built on the main thread, so doInBackground
            // works from current values.
            collectFormIntoConnection();
        }

        @Override
        protected ErrorInfo doInBackground(Void... voids) {
            ServerConnection serverConnection = new ServerConnection();
            serverConnection.setActivity(activity);
            serverConnection.setStoreConfig(connection);
            serverConnection.setTlsRetry(true);
            // Statistics are turned off for codes 3, 5 and 7.
            serverConnection.setStatsEnabled(
                    action != 7 && action != 5 && action != 3
            );
            serverConnection.setSecureRequest(false);

            ErrorInfo errorInfo = serverConnection.fetchVersionResponse();
            connection = errorInfo.connection;

            return errorInfo;
        }

        @Override
        protected void onPreExecute() {
            // Codes 1 and 7 use the inline loader; every other code shows a modal dialog saying
            // checking for 3 and 4, saving for 5 and 8, and loading otherwise.
            if (action == 1 || action == 7) {
                setLoading(true);

            } else {
                progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(true);
                int message = R.string.wg_loading;

                if (action == 3 || action == 4) {
                    message = R.string.wg_checking;
                } else if (action == 5 || action == 8) {
                    message = R.string.wg_saving;
                }

                progressDialog.setMessage(context.getResources().getString(message));
                progressDialog.show();
            }
            sslProtocol = getSslProtocol();
        }

        @Override
        protected void onPostExecute(ErrorInfo payload) {
            int indexOfSsl = getSslIndex(connection.sslProtocol);
            sslSpinner.setSelection(indexOfSsl, true);
            if (progressDialog != null && progressDialog.isShowing()) {
                // Only codes 1, 7, 2 and 6 close the dialog here. For 3, 4, 5 and 8 it stays open
                // until the follow-up task or finishWithSave closes it.
                if (action == 1 || action == 7 || action == 2 || action == 6) {
                    progressDialog.dismiss();
                }
            }

            // Codes 4, 5 and 8 ignore a failed version check and go on to save. For other codes an
            // error closes the dialog; code 3 then shows the failure and stops, and the rest fall
            // through to the null check below.
            if (payload.hasError() && action != 5 && action != 4 && action != 8) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (action == 3) {
                    showTestResult(payload);
                    return;
                }
            }

            // A null response ends the other codes silently after the dialog or the inline
            // loader is closed.
            if (payload.jsonObject == null && action != 5 && action != 4 && action != 8) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (action == 1 || action == 7) {
                    setLoading(false);
                }
                return;
            }

            if (action == 1) {
                if (storeGroupsTask != null) {
                    storeGroupsTask.cancel(true);
                }
                storeGroupsTask = new StoreGroupsTask(true);
                storeGroupsTask.execute();

            } else if (action == 2) {
                showStatusColorsDialog();

            } else if (action == 3) {
                if (testTask != null) {
                    testTask.cancel(true);
                }
                testTask = new TestConnectionTask();
                // Only the connection test runs on the thread pool; the other follow-ups use
                // execute, which queues them on AsyncTask's serial executor.
                testTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }  else if (action == 4) {
                if (storeTitleTask != null) {
                    storeTitleTask.cancel(true);
                }
                storeTitleTask = new StoreTitleTask();
                storeTitleTask.execute();

            } else if (action == 8) {
                // A connection whose timeout is zero or less first fetches the title and then
                // saves; any other connection, or a null one, saves directly.
                boolean isNewConnection = connection != null && connection.timeout <= 0;

                if (isNewConnection) {
                    if (storeTitleTask != null) {
                        storeTitleTask.cancel(true);
                    }
                    storeTitleTask = new StoreTitleTask();
                    storeTitleTask.execute();
                } else {
                    saveConnection();
                }

            } else if (action == 5) {
                saveConnection();

            } else if (action == 6) {
                showPushStatusesDialog();

            } else if (action == 7) {
                // This run only fills the spinners, without statistics; in edit mode its result
                // also updates the local tables and the daily check time.
                new StoreGroupsTask(false).execute();
            }
        }
    }

    @Override
    public void onColorPicked(String colors) {
        // The picked colours are stored as given and saved with the next save.
        connection.statusColors = colors;
    }

    /**
     * Every group for this connection is deleted before the new rows go in, so the local table
     * mirrors the server list exactly, and the spinner is then rebuilt from the table. Entries
     * that fail to parse are logged and left out.
     */
    private void saveStoreGroups(JSONArray groups) {
        Timber.i("Add store groups to DB Mag");
        List<ContentValues> storeGroupsValues = new ArrayList<>();

        for (int i = 0; i < groups.length(); i++) {
            try {
                JSONObject object = groups.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("conn_id", connection.connectionId);
                cv.put("group_id", object.getString("group_id"));
                cv.put("name", object.getString("name"));
                cv.put("website", object.getString("website"));
                storeGroupsValues.add(cv);

            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        StoreGroupDao storeGroupDao = new StoreGroupDao(context);
        storeGroupDao.deleteByConnection(connection.connectionId);
        storeGroupDao.insertAll(storeGroupsValues);
        refreshStoreGroups();
    }

    private void saveCurrencies(JSONArray currencies) {
        List<ContentValues> currenciesList = new ArrayList<>();
        // Repeated codes are removed first, so each code is stored once for this connection.
        currencies = removeDuplicateCodes(currencies);

        for (int i = 0; i < currencies.length(); i++) {
            try {
                JSONObject object = currencies.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("conn_id", connection.connectionId);
                cv.put("code", object.getString("code"));
                cv.put("name", object.getString("name"));
                currenciesList.add(cv);

            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        CurrencyDao currencyDao = new CurrencyDao(context);
        // Deleting before inserting replaces the whole list; the spinner is then rebuilt from the
        // table, which also restores the stored base currency selection.
        currencyDao.deleteByConnection(connection.connectionId);
        currencyDao.insertAll(currenciesList);
        refreshCurrencyList();
    }

    @Override
    public void onStatusesSelected(String selectedStatuses) {
        // The checkbox follows the selection, checked only for a non-empty string, and the
        // selection is stored even when it is null or empty.
        if (selectedStatuses != null && !selectedStatuses.isEmpty()) {
            orderStatusesCheck.setChecked(true);
        } else {
            orderStatusesCheck.setChecked(false);
        }
        connection.pushStatuses = selectedStatuses;
    }

    /**
     * Builds the rows for TestConnectionDialog: a row of type 22 for reaching the store, and, when
     * the response has a "test" key, a row of type 33 for the module version. Failure descriptions
     * are HTML that combines the server code and details with a hint, or an invalid-response text,
     * and always end with a contact line.
     */
    public void showTestResult(ErrorInfo payload) {
        JSONObject response = payload.jsonObject;
        boolean moduleIsInstalled;
        boolean displayUpdateAvailable = false;

        List<ContentValues> results = new ArrayList<>();
        ContentValues result = new ContentValues();

        moduleIsInstalled = response != null && response.has("test");

        result.put("title", context.getString(R.string.test_connected_to_store));

        if (moduleIsInstalled) {
            result.put("success", true);
            displayUpdateAvailable = true;

        } else {
            result.put("success", false);
            StringBuilder description = new StringBuilder();

            if (payload.hasError()) {
                int errorCode = payload.getErrorCode();
                String errorDetails = payload.getDetails();

                // The server part is written only for a code other than 0 or 200 with non-empty
                // details; for example, 404 with "Not Found" gives the bold title, then ": 404 Not
                // Found".
                if (errorCode != 0
                        && errorCode != HttpURLConnection.HTTP_OK
                        && errorDetails != null && !errorDetails.isEmpty()) {

                    description.append("<b>");
                    description.append(context.getString(R.string.server_response_title));
                    description.append("</b>: ");
                    description.append(errorCode);
                    description.append(" ");
                    description.append(errorDetails);
                }

                // With a 200 code only the error message is added. For other codes the message
                // follows a hint title when text is already there, and error 1555553 adds no
                // message.
                if (errorCode == HttpURLConnection.HTTP_OK) {
                    description.append(payload.getMessage(context));

                } else {
                    if (payload.errorId != 1555553) {
                        if (description.length() > 0) {
                            description.append(".<br>");
                            description.append("<b>");
                            description.append(context.getString(R.string.hint_title));
                            description.append("</b>: ");
                        }
                        description.append(payload.getMessage(context));
                    }
                }
            } else {
                description.append(context.getString(R.string.response_invalid));
            }

            description.append("<br><br>");
            description.append(context.getString(R.string.contact_us_for_help , "help@support.example"));
            result.put("description", description.toString());
            // The dialog is told to turn links in the description into clickable ones.
            result.put("auto_link", true);
        }

        result.put("type" , 22);
        results.add(result);

        if (moduleIsInstalled) {
            // The version row passes only when ModuleVersionChecker reports the server compatible
            // and the module supported for version 5013; a module that is not supported also adds
            // the notifications line before the update text.
            boolean moduleIsLatest = ModuleVersionChecker.getInstance()
                    .isModuleSupported(connection , 5013);
            boolean moduleIsSupported = ModuleVersionChecker.getInstance()
                    .isServerCompatible(connection) && moduleIsLatest;
            result = new ContentValues();
            result.put("title" , context.getString(R.string.test_module_up_to_date));


            if (moduleIsSupported) {
                result.put("success" , true);

            } else {
                StringBuilder description = new StringBuilder();

                if (!moduleIsLatest) {
                    description.append(context.getString(R.string.module_doesnt_supporder_notifications));
                    description.append(".<br><br>");
                }

                description.append(context.getString(R.string.available_module_message));
                result.put("success" , false);
                result.put("description" , description.toString());
            }

            result.put("type", 33);
            results.add(result);
            // After the version row, the upgrade flag copies its result, so it is true only when
            // that row passed.
            displayUpdateAvailable = moduleIsSupported;
        }

        FragmentManager fm = getSupportFragmentManager();
        TestConnectionDialog testDialog = (TestConnectionDialog) fm.findFragmentByTag("TestConnectionResultDialog");
        FragmentTransaction ft = fm.beginTransaction();

        // A dialog already on screen keeps its earlier rows unless it has none, but its two button
        // flags are always updated.
        if (testDialog == null) {
            testDialog = new TestConnectionDialog();
            testDialog.results = results;
            testDialog.hideButtons = moduleIsInstalled;
            testDialog.showUpgradeButton = displayUpdateAvailable;
            ft.add(testDialog, "TestConnectionResultDialog");

        } else {
            List<ContentValues> dialogResults = testDialog.results;

            if (dialogResults == null || dialogResults.size() <= 0) {
                testDialog.results = results;
            }

            testDialog.hideButtons = moduleIsInstalled;
            testDialog.showUpgradeButton = displayUpdateAvailable;
            ft.show(testDialog);
        }

        if (!isFinishing()) {
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Scans from the end toward the start and overwrites on each match, so the lowest matching
     * index wins. For example, in a list A, B, A the string A gives 0. A string not in the list,
     * or null, also gives 0.
     */
    private int getSslIndex(String sslProtocol) {
        String[] protocols = getSslProtocols();
        int indexOfSsl = 0;

        for (int i = protocols.length - 1; i >= 0; --i) {
            if (protocols[i].equals(sslProtocol)) {
                indexOfSsl = i;
            }
        }

        return indexOfSsl;
    }
}
