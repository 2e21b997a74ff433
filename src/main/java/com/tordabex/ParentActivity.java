/*
 * Base activity for the app's main screens: it wires the navigation drawer with the store
 * connection list, the bottom bars, ads, billing, widget refresh and the account-event
 * subscriptions, and subclasses supply the layout and handleEvent. Choosing a store runs
 * onItemClick, then selectConnection, then loadConnection (a background version fetch that sets
 * the ads-disabled flag) and clearCacheIfNeeded, then refreshConnectionData, which rebuilds the
 * drawer list and reloads whichever tagged fragments are visible. bindDrawer and bindBottomBars
 * must run before the drawer and title methods, because those methods use the views these two
 * assign. The static DASHBOARD_FRAGMENT_TAG is the shared record of the current screen, and
 * reloadFragment and onActivityResult dispatch on it. Receivers and Rx subscriptions opened in
 * onCreate and onResume are released in onDestroy and onPause.
 */
package com.tordabex;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import com.Magento.MobileAssistant.R;
import com.tordabex.ads.AdBannerController;
import com.tordabex.activity.RequestPermissionPinCompatActivity;
import com.tordabex.abandoned_carts.list.CartListFragment;
import com.tordabex.app_widget.widget.WidgetUpdateTask;
import com.tordabex.authorization.AuthorizationActivity;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.ConnectionEntry;
import com.tordabex.connection.ConnectionListAdapter;
import com.tordabex.connection.ErrorInfo;
import com.tordabex.connection.ServerConnection;
import com.tordabex.connection.dialogs.NotSupportedDialog;
import com.tordabex.customers.list.CustomersListFragment;
import com.tordabex.dashboard.DashboardFragment;
import com.tordabex.database.StoreDao;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.orders.list.OrdersFragment;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.products.details.ProductDetailsFragment;
import com.tordabex.products.list.ProductListFragment;
import com.tordabex.query.QueryOptions;
import com.tordabex.query.setup.QuerySetup;
import com.tordabex.util.AppRater;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ResponseParser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.koushikdutta.ion.Ion;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

abstract public class ParentActivity extends RequestPermissionPinCompatActivity implements AdapterView.OnItemClickListener, NotSupportedDialog.UpdateCallback {

    /**
     * Tag of the fragment currently treated as the main screen; reloadFragment and
     * onActivityResult switch on its value, and because it is static and not final one value is
     * shared by every instance of every subclass.
     */
    public static String DASHBOARD_FRAGMENT_TAG = "dashboardFragment";

    /**
     * Drawer header and connection-management views, all assigned in bindDrawer; they are null
     * until then, so setDrawerExpanded and updateConnectionList must not run earlier.
     */
    RelativeLayout drawerHeaderLayout;
    LinearLayout navigationDrawerBottom;
    RelativeLayout addConnectionItem;
    RelativeLayout editConnectionItem;
    RelativeLayout deleteConnectionItem;
    RelativeLayout preferenceMenuItem;
    RelativeLayout profileMenuItem;
    RelativeLayout signInMenuItem;

    /**
     * Bottom-bar containers and the add-product button, looked up in bindBottomBars.
     */
    LinearLayout bottomBarLayout;
    LinearLayout ordersBottomBarLayout;
    LinearLayout customersBottomBarLayout;
    LinearLayout productsBottomBarLayout;
    private View barcodeBottomBarLayout;
    LinearLayout abandonedCartsBottomBarLayout;
    public View addProductButton;


    public DrawerLayout drawerLayout;
    public NavigationView drawerMenu;
    /**
     * Drawer pieces that setDrawerExpanded swaps: the connection list and its bottom actions are
     * shown while the toggle is checked, and the normal menu otherwise.
     */
    ListView connectionsList;
    ImageView connectionToggleIcon;
    TextView headerConnectionTitle;
    TextView headerConnectionUrl;
    /**
     * Rebuilt on every updateConnectionList call that has a current connection; onItemClick reads
     * entries and selection from it.
     */
    ConnectionListAdapter connectionAdapter;
    ToggleButton connectionToggle;
    private TextView connectionNameView;
    public TextView headerTitleView;

    /**
     * Created once, lazily, in showAds; onPause and onResume pause and resume it when it exists.
     */
    AdBannerController adManager;

    /**
     * Rx subscriptions created in onCreate or subscribeConnection; each is disposed in onDestroy
     * when it is not null.
     */
    private Disposable accountSubscription;
    private Disposable deletedUserSubscription;
    private Disposable connectionSubscription;

    /**
     * All three are set to this activity in onCreate; appContext is static, so it keeps pointing
     * at the most recently created instance.
     */
    Context context;
    public static Context appContext;
    Activity activity;
    /**
     * Cleared when the user confirms the account error dialog, so further account errors before
     * the sign-out finishes do not open another dialog.
     */
    boolean canShowErrorDialog = true;

    /**
     * Registered for the "new.notif" action in onResume and unregistered in onPause, so it only
     * receives broadcasts while the activity is in the foreground.
     */
    public BroadcastReceiver notificationReceiver = new PushNotificationReceiver(this);

    protected String lastTag = "";

    /**
     * Shows the FCM-unsupported dialog at most once per call: it walks every stored connection and
     * stops at the first one whose module fails the 5013 check in ModuleVersionChecker while it
     * has push enabled for new orders, new customers or any status. With no stored connections, or
     * none that match, nothing is shown.
     */
    protected void checkConnectorVersion() {
        StoreDao db = new StoreDao(context);
        boolean showDialog = false;

        for (ConnectionConfig connection : db.getAllStores()) {
            ModuleVersionChecker versionChecker = ModuleVersionChecker.getInstance();
            if (!versionChecker.isModuleSupported(connection, 5013)
                    && (connection.pushNewOrder == 1
                    || connection.pushNewCustomer == 1
                    || !connection.pushStatuses.isEmpty())
                    ) {
                showDialog = true;
                break;
            }
        }
        if (showDialog) {
            showFcmUnsupportedDialog();
        }
    }

    /**
     * Implemented by subclasses to act on a query built elsewhere.
     */
    abstract void handleEvent(QueryOptions queryOptions);

    /**
     * Returned by the user repository in startMonitoring; it is disposed both in signOut and in
     * onDestroy.
     */
    private Disposable logoutSubscription;
    /**
     * True only between onResume and onPause; showToast checks it so toasts are not posted while
     * the activity is in the background.
     */
    boolean isActive = false;
    /**
     * Id of the connection the views were last refreshed for, or -1 when there is none;
     * refreshFragments compares it with the current connection to detect a switch and update the
     * header title.
     */
    int connectionId = -1;
    boolean shouldRefresh = true;

    /**
     * Flag set through setLoading and read through isLoading; this class does not change it
     * itself.
     */
    private boolean loading = false;

    /**
     * Listener handed to the billing setup for inventory queries; it holds this activity.
     */
    BillingHelper.QueryInventoryListener setupListener = new InventoryQueryListener(this);
    BillingHelper billingHelper;

    /**
     * Copies the toggle's checked state into the drawer layout, so the list and menu visibility
     * always follow the toggle.
     */
    private void syncDrawerState() {
        if (connectionToggle.isChecked()) {
            setDrawerExpanded(true);
        } else {
            setDrawerExpanded(false);
        }
    }

    /**
     * Starts a fresh ConnectionLoadTask for the current connection; any exception raised while
     * starting it is only logged, and the caller continues.
     */
    private void loadConnection() {
        try {
            new ConnectionLoadTask(activity).execute();

        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy, so it lives
     * as long as the activity.
     */
    private BroadcastReceiver connectivityReceiver = new BillingRetryReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Query setup is initialised before anything else in onCreate, ahead of any code that
        // might build queries.
        QuerySetup.INSTANCE.init();

        // These fields must be set before updateWidgets and the later calls, which read context.
        context = this;
        appContext = this;
        activity = this;
        updateWidgets();
        // Gives MainApp this activity's fragment manager; refreshFragments later finds the tagged
        // fragments through MainApp rather than through this activity.
        MainApp.getInstance().setFragmentManager(getSupportFragmentManager());
        new StoreDao(context).close();

        FirebaseUser mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // When signed in to Firebase, connections come from the repository listener and the
        // account is monitored; when not signed in, only an already-selected local connection is
        // loaded, and its cache is cleared if the daily check is due.
        if (mFirebaseUser != null) {
            MainApp.getInstance().getConnectionRepository().startListening(activity);
            startMonitoring(mFirebaseUser.getUid());
            subscribeDeletedUserEvents();
            subscribeAccountEvents();
        } else {
            if (MainApp.getInstance().getCurrentConnection() != null) {
                connectionId = MainApp.getInstance().getCurrentConnection().connectionId;
                loadConnection();
                clearCacheIfNeeded();
            }
        }

        // Billing setup starts asynchronously; the helper is disposed and set to null in
        // onDestroy.
        billingHelper = new BillingHelper(this);

        Timber.i("Starting setup");
        billingHelper.startSetup(new BillingSetupListener(this));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with the unregisterReceiver call in onDestroy; unregistering a receiver
        // that was never registered throws.
        registerReceiver(connectivityReceiver, intentFilter);

        AppRater.rateAppIfDue(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(connectivityReceiver);

        // The account, deleted-user, connection and logout subscriptions are disposed here.
        if (connectionSubscription != null) {
            connectionSubscription.dispose();
        }

        if (accountSubscription != null) {
            accountSubscription.dispose();
        }

        if (deletedUserSubscription != null) {
            deletedUserSubscription.dispose();
        }

        if (billingHelper != null) {
            billingHelper.dispose();
            // Set to null so later code can tell the helper has been disposed.
            billingHelper = null;
        }

        if (logoutSubscription != null) {
            logoutSubscription.dispose();
        }

    }

    /**
     * Looks up the bottom-bar views and then calls updateTitle, which needs connectionNameView and
     * so has to come after the lookup.
     */
    public void bindBottomBars() {
        bottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar);
        ordersBottomBarLayout = (LinearLayout) findViewById(R.id.orders_bottom_bar_layout);
        customersBottomBarLayout = (LinearLayout) findViewById(R.id.customers_bottom_bar_layout);
        productsBottomBarLayout = (LinearLayout) findViewById(R.id.products_bottom_bar_layout);
        barcodeBottomBarLayout = findViewById(R.id.products_searched_by_barcode_scanner_bottom_bar_layout);
        abandonedCartsBottomBarLayout = (LinearLayout) findViewById(R.id.abandoned_carts_bottom_bar_layout);


        addProductButton = findViewById(R.id.addProductButton);


        connectionNameView = (TextView) findViewById(R.id.connection_name);
        updateTitle();
    }

    /**
     * Binds the drawer header from the first header view of navigation_view and attaches one
     * shared click listener to all six drawer items, then fills the connection list. Without a
     * Firebase user the sign-in item is shown and an empty store list opens the no-connections
     * dialog; with a user, the profile item is shown and no dialog is opened.
     */
    public void bindDrawer() {
        drawerMenu = (NavigationView) findViewById(R.id.drawer_menu);
        drawerMenu.getMenu().findItem(R.id.item_abandoned_cart);
        connectionsList = (ListView) findViewById(R.id.lst_menu_connections);

        NavigationView nav = (NavigationView) findViewById(R.id.navigation_view);
        View activeHeaderView = nav.getHeaderView(0);
        headerConnectionTitle = (TextView) activeHeaderView.findViewById(R.id.head_connection_title);
        headerConnectionUrl = (TextView) activeHeaderView.findViewById(R.id.head_connection_url);

        connectionToggleIcon = (ImageView) activeHeaderView.findViewById(R.id.connection_toggle);
        connectionToggle = (ToggleButton) activeHeaderView.findViewById(R.id.toggle_button_drawer);

        drawerHeaderLayout = (RelativeLayout) activeHeaderView.findViewById(R.id.drawer_header_layout);


        RelativeLayout header = (RelativeLayout) activeHeaderView.findViewById(R.id.connection_header);
        if (header != null) {
            // A click on the header flips the toggle by hand before syncing; a click on the toggle
            // itself only syncs, because the ToggleButton has already flipped its own state.
            header.setOnClickListener(v -> {
                connectionToggle.toggle();
                syncDrawerState();
            });
        }

        connectionToggle.setOnClickListener(v -> {
            syncDrawerState();
        });

        navigationDrawerBottom = (LinearLayout) findViewById(R.id.navigation_drawer_bottom);
        addConnectionItem = (RelativeLayout) findViewById(R.id.conn_item_add);
        editConnectionItem = (RelativeLayout) findViewById(R.id.conn_item_edit);
        deleteConnectionItem = (RelativeLayout) findViewById(R.id.conn_item_del);

        preferenceMenuItem = (RelativeLayout) findViewById(R.id.preference_menu_item);
        profileMenuItem = (RelativeLayout) findViewById(R.id.profile_menu_item);
        signInMenuItem = (RelativeLayout) findViewById(R.id.sign_in_action_menu_item);

        addConnectionItem.setOnClickListener(menuClickListener);
        editConnectionItem.setOnClickListener(menuClickListener);
        deleteConnectionItem.setOnClickListener(menuClickListener);
        preferenceMenuItem.setOnClickListener(menuClickListener);
        profileMenuItem.setOnClickListener(menuClickListener);
        signInMenuItem.setOnClickListener(menuClickListener);

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser == null) {
            profileMenuItem.setVisibility(View.GONE);
            signInMenuItem.setVisibility(View.VISIBLE);
            updateConnectionList(true);
        } else {
            profileMenuItem.setVisibility(View.VISIBLE);
            signInMenuItem.setVisibility(View.GONE);
            updateConnectionList(false);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Reloads only the product details or product list screen, depending on the current tag; for
     * any other tag nothing happens. It expects the fragment with that tag to exist.
     */
    public void reloadFragment() {
        switch (DASHBOARD_FRAGMENT_TAG) {

            case "productDetailsFragment":
                ((ProductDetailsFragment) getSupportFragmentManager()
                        .findFragmentByTag("productDetailsFragment"))
                        .reload();
                break;

            case "productsFragment":
                ProductListFragment fragment = (ProductListFragment) getSupportFragmentManager().findFragmentByTag("productsFragment");
                fragment.reload();
                break;

        }
    }

    /**
     * Listens for CONNECTION database events only, handles them on the main thread by re-running
     * selectConnection, and logs stream errors; the subscription is disposed in onDestroy.
     */
    void subscribeConnection() {
        connectionSubscription = MainApp.getInstance().getEventBus().getDatabaseEvents()
                .filter((Predicate<EventBus.DatabaseEvent>) event -> event == EventBus.DatabaseEvent.CONNECTION)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<EventBus.DatabaseEvent>) event -> selectConnection(),
                        (Consumer<Throwable>) e -> Timber.e(e));
    }


    /**
     * Has three outcomes. With a current connection, that one is reloaded. Without one, the first
     * stored store is made current by its title and loaded. With an empty database,
     * refreshConnectionData(true) opens the no-connections dialog. For example, no current
     * connection and a first store titled "Shop A" selects "Shop A" and refreshes without a
     * dialog.
     */
    public void selectConnection() {
        StoreDao
                db = new StoreDao(context);

        ConnectionConfig connection = MainApp.getInstance().getCurrentConnection();
        if (connection != null) {
            connectionId = connection.connectionId;

            loadConnection();
            clearCacheIfNeeded();

            refreshConnectionData(false);
        } else {
            connection = db.getFirstStore();
            if (connection != null) {
                connectionId = connection.connectionId;
                MainApp.getInstance().setCurrentConnectionByName(connection.title);

                loadConnection();
                clearCacheIfNeeded();

                refreshConnectionData(false);
            } else {
                refreshConnectionData(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult: " + requestCode + " || " + resultCode);
        // Codes 1008 and 1009 belong to the billing flows of the product details and product list
        // fragments; the early return keeps them away from the routing below.
        if (requestCode == 1008) {
            ProductDetailsFragment fragment = (ProductDetailsFragment) getSupportFragmentManager().findFragmentByTag("productDetailsFragment");
            BillingHelper billingHelper = fragment.getBillingHelper();
            if (billingHelper != null) {
                billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
            return;
        } else if (requestCode == 1009) {
            ProductListFragment fragment = (ProductListFragment) getSupportFragmentManager().findFragmentByTag("productsFragment");
            BillingHelper billingHelper = fragment.getBillingHelper();
            if (billingHelper != null) {
                billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
            return;
        }


        // For a successful result, codes 2222 and 2223 rebuild the drawer list, 2224 also
        // refreshes the visible fragments, and 1000 is handed to the "order_products_list_pickup"
        // fragment.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode != 1000) {
                switch (requestCode) {
                    case 2222:
                    case 2223:
                        updateConnectionList(false);
                        break;
                    case 2224:
                        refreshConnectionData(false);
                        break;
                    default:
                        break;
                }
            } else {
                getSupportFragmentManager().findFragmentByTag("order_products_list_pickup")
                        .onActivityResult(requestCode, resultCode, data);
            }
        }

        // These forwards ignore resultCode: when the current tag is the barcode search or order
        // details screen, every result that reaches this point is passed on. For example, 2224
        // with RESULT_OK while on "OrderDetailsFragment" refreshes the data and is then also
        // forwarded there.
        if (DASHBOARD_FRAGMENT_TAG.equals("productsSearchedByBarcodeFragment")) {
            getSupportFragmentManager().findFragmentByTag(DASHBOARD_FRAGMENT_TAG).onActivityResult(requestCode, resultCode, data);
        }

        if (DASHBOARD_FRAGMENT_TAG.equals("OrderDetailsFragment")) {
            getSupportFragmentManager().findFragmentByTag(DASHBOARD_FRAGMENT_TAG).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        if (null != adManager) {
            adManager.setPaused(true);
        }

        // unregisterReceiver throws if the receiver is not registered, so the call is wrapped in
        // try and the failure is only logged.
        try {
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (null != adManager) {
            adManager.setPaused(false);
        }
        // Registered on every resume and matched by the unregister call in onPause.
        registerReceiver(notificationReceiver, new IntentFilter("new.notif"));
    }

    /**
     * Shows the install-connector dialog only when there is a current connection, its
     * connectorStatus is not 0, and the per-connection preference "dont_show_install_dialog_<id>"
     * is not true. For connection 12 that preference key is "dont_show_install_dialog_12". The
     * checkbox listener receives the editor; this method writes nothing through it itself.
     */
    public void showInstallDialog() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        if (MainApp.getInstance().getCurrentConnection() != null && MainApp.getInstance().getCurrentConnection().connectorStatus != 0
                && !prefs.getBoolean("dont_show_install_dialog_" + MainApp.getInstance().getCurrentConnection().getConnectionId(), false)) {

            View view = View.inflate(this, R.layout.dialog_install_connector, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            // The message view is looked up by the design library's message id inside the inflated
            // layout.
            TextView message = (TextView) view.findViewById(android.support.design.R.id.message);
            message.setText(getString(R.string.message_install_connector));

            CheckBox dontShowCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
            dontShowCheckBox.setOnCheckedChangeListener(new InstallDialogCheckListener(this, editor));
            builder.setPositiveButton(getString(R.string.how_to_install), new HelpLinkClickListener(this));
            builder.setNegativeButton(getString(R.string.cancel), new NoOpClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Also sets the toggle's checked state, so calling this from code keeps the toggle, its arrow
     * icon and the visible panel in step. Edit and delete stay hidden while there is no current
     * connection.
     */
    public void setDrawerExpanded(boolean expanded) {
        if (!expanded) {

            connectionToggle.setChecked(false);
            connectionToggleIcon
                    .setImageResource(R.drawable.ic_action_navigation_arrow_drop_down);

            drawerMenu.setVisibility(View.VISIBLE);
            connectionsList.setVisibility(View.GONE);
            navigationDrawerBottom.setVisibility(View.GONE);
        } else {

            connectionToggle.setChecked(true);
            connectionToggleIcon
                    .setImageResource(R.drawable.ic_action_navigation_arrow_drop_up);

            drawerMenu.setVisibility(View.GONE);
            connectionsList.setVisibility(View.VISIBLE);
            navigationDrawerBottom.setVisibility(View.VISIBLE);

            if (MainApp.getInstance().getCurrentConnection() == null) {
                editConnectionItem.setVisibility(View.GONE);
                deleteConnectionItem.setVisibility(View.GONE);
            } else {
                editConnectionItem.setVisibility(View.VISIBLE);
                deleteConnectionItem.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * With no current connection, it clears the list, shows the no-connections text in both
     * headers, and opens the dialog only when asked to. Otherwise it reloads the store list from
     * the database and marks the entry whose id matches the current connection. For stores with
     * ids 3, 7 and 9 and current id 7, selectedIndex becomes 1. If no id matches, index 0 is
     * checked and the header texts keep their previous values.
     */
    public void updateConnectionList(boolean openConnectionListIfNoStores) {
        ArrayList<ConnectionEntry> connectionArr;
        ConnectionConfig connection = MainApp.getInstance().getCurrentConnection();

        int selectedIndex = 0;

        if (connection == null) {
            editConnectionItem.setVisibility(View.GONE);
            deleteConnectionItem.setVisibility(View.GONE);
            headerConnectionTitle.setText(getResources().getString(
                    R.string.conn_error_no_connections));

            if (headerTitleView != null) {
                headerTitleView.setText(getResources().getString(R.string.conn_error_no_connections));
            }

            headerConnectionUrl.setVisibility(View.GONE);
            connectionsList.setAdapter(null);
            if (openConnectionListIfNoStores) {
                showNoConnectionsDialog();
            }
        } else {
            headerConnectionUrl.setVisibility(View.VISIBLE);

            // Edit and delete are shown only while the connection list is expanded; this branch
            // never hides them.
            if (connectionToggle.isChecked()) {
                editConnectionItem.setVisibility(View.VISIBLE);
                deleteConnectionItem.setVisibility(View.VISIBLE);
            }
            StoreDao db = new StoreDao(context);
            connectionArr = db.getStoreList();
            for (int i = 0; i < connectionArr.size(); i++) {
                ConnectionEntry entry = connectionArr.get(i);
                if (connection.connectionId == entry.getId()) {
                    MainApp.getInstance().setCurrentConnectionById(entry.getId());
                    selectedIndex = i;
                    headerConnectionTitle.setText(entry.getTitle());
                    if (headerTitleView != null) {
                        headerTitleView.setText(entry.getTitle());
                    }
                    headerConnectionUrl.setText(entry.getUrl());
                }
            }

            connectionAdapter = new ConnectionListAdapter(context, R.layout.connection_item, connectionArr);
            connectionsList.setAdapter(connectionAdapter);
            connectionsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            connectionsList.setDividerHeight(0);
            connectionsList.setOnItemClickListener(this);
            connectionsList.setOnLongClickListener(new LongClickListener(this));
            connectionsList.setItemChecked(selectedIndex, true);
            connectionAdapter.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Forced variant: the visible fragments reload unconditionally.
     */
    public void refreshViews() {
        updateConnectionList(false);
        refreshFragments(true);
    }

    /**
     * Non-forced variant: the visible fragments reload only if their presenters detect an account
     * change.
     */
    public void refreshConnectionData(boolean openConnectionListIfNoStores) {
        updateConnectionList(openConnectionListIfNoStores);

        refreshFragments(false);

    }

    /**
     * First brings connectionId and the header title in line with the current connection, using -1
     * when there is none. Then, for each of the five tagged list and dashboard fragments that
     * exists and is visible, it calls onReloadRequested when force is true, or
     * reloadIfAccountChanged otherwise. Fragments that are hidden or were never added are skipped.
     */
    protected void refreshFragments(boolean force) {
        if (null != MainApp.getInstance().getCurrentConnection()) {

            if (connectionId != MainApp.getInstance().getCurrentConnection().connectionId) {
                if (headerTitleView != null) {
                    headerTitleView.setText(MainApp.getInstance().getCurrentConnection().storeTitle);
                }
                connectionId = MainApp.getInstance().getCurrentConnection().connectionId;
            }
        } else {
            connectionId = -1;
        }

        FragmentManager fragmentManager = MainApp.getInstance().getFragmentManager();

        DashboardFragment dashboardFragment = (DashboardFragment) fragmentManager.findFragmentByTag("dashboardFragment");
        if (null != dashboardFragment && dashboardFragment.isVisible()) {
            if (force) {
                dashboardFragment.getPresenter().onReloadRequested();
            } else {
                dashboardFragment.getPresenter().reloadIfAccountChanged();
            }
        }

        OrdersFragment ordersFragment = (OrdersFragment) fragmentManager
                .findFragmentByTag("ordersFragment");
        if (null != ordersFragment && ordersFragment.isVisible()) {
            if (force) {
                ordersFragment.getPresenter().onReloadRequested();
            } else {
                ordersFragment.getPresenter().reloadIfAccountChanged();
            }
        }

        CustomersListFragment customersFragment = (CustomersListFragment) fragmentManager
                .findFragmentByTag("customersFragment");
        if (null != customersFragment && customersFragment.isVisible()) {
            if (force) {
                customersFragment.getPresenter().onReloadRequested();
            } else {
                customersFragment.getPresenter().reloadIfAccountChanged();
            }
        }

        ProductListFragment productsFragment = (ProductListFragment) fragmentManager
                .findFragmentByTag("productsFragment");
        if (null != productsFragment && productsFragment.isVisible()) {
            if (force) {
                productsFragment.getPresenter().onReloadRequested();
            } else {
                productsFragment.getPresenter().reloadIfAccountChanged();
            }
        }

        CartListFragment abandonedCartFragment = (CartListFragment) fragmentManager
                .findFragmentByTag("abandonedCartFragment");
        if (null != abandonedCartFragment && abandonedCartFragment.isVisible()) {
            if (force) {
                abandonedCartFragment.getPresenter().onReloadRequested();
            } else {
                abandonedCartFragment.getPresenter().reloadIfAccountChanged();
            }
        }

    }

    /**
     * Cancelable prompt whose positive button starts adding a connection through
     * AddConnectionClickListener.
     */
    public void showNoConnectionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setMessage(getResources().getString(R.string.conn_error_no_connections));

        builder.setPositiveButton(getResources().getString(
                R.string.add_new_connection), new AddConnectionClickListener(this));
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * A single listener instance is shared by all drawer action items; it is built in a field
     * initializer, so it already exists when bindDrawer attaches it.
     */
    private View.OnClickListener menuClickListener = new ToolbarClickListener(this);

    /**
     * The deletingAllStores flag is passed to the positive-button listener, which carries out the
     * deletion; cancel has an empty handler, so the dialog only closes.
     */
    public void confirmDelete(boolean deletingAllStores) {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(context);
        confirmDialog.setTitle(getResources().getString(R.string.str_confirmation));
        confirmDialog.setMessage(getResources().getString(R.string.del_confirmation_text));

        confirmDialog.setPositiveButton(getResources().getString(R.string.positive_button), new InstallDialogClickListener(this, deletingAllStores));

        confirmDialog.setNegativeButton(getResources().getString(R.string.cancel),
                (dialog, which) -> {

                });
        confirmDialog.setCancelable(true);
        confirmDialog.show();
    }

    /**
     * Does nothing until bindBottomBars has assigned connectionNameView, or while there is no
     * current connection.
     */
    protected void updateTitle() {
        if (connectionNameView != null && MainApp.getInstance().getCurrentConnection() != null) {
            connectionNameView.setText(MainApp.getInstance().getCurrentConnection().storeTitle);
        }
    }

    /**
     * Toasts requested while paused are dropped, not queued.
     */
    public void showToast(String text) {
        if (isActive) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always resets the anonymous-user flag and opens the authorization screen. Remote session,
     * connection listening, stored connections and the local database are cleared only when a
     * Firebase user is signed in. NEW_TASK together with CLEAR_TASK removes the current task, so
     * Back cannot return to this activity.
     */
    final void signOut() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_profile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_user_anonymously", false);
        editor.apply();

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (logoutSubscription != null) {
                logoutSubscription.dispose();
            }
            MainApp.getInstance().getAuthManager().clearSession();
            MainApp.getInstance().getConnectionRepository().stopListening();
            MainApp.getInstance().getUserRepository().clearConnections(context);
            new StoreDao(context).clearDatabase();
        }

        Intent intent = new Intent(context, AuthorizationActivity.class);
        intent.putExtra("from_main_activity", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Resets the global ads-disabled flag before asking for the banner.
     */
    final void refreshAds() {
        MainApp.getInstance().setAdsDisabled(false);
        showAds();
    }

    /**
     * The banner is created 1000 ms later on the looper of the calling thread and only if none
     * exists yet, so repeated calls add no second banner.
     */
    public void showAds() {
        new Handler().postDelayed(() -> {
            ConstraintLayout layout = findViewById(R.id.adView);
            if (adManager == null) {
                adManager = new AdBannerController(ParentActivity.this);
                adManager.showBanner(layout);
            }

        }, 1000);
    }

    /**
     * Updates the adapter's selection, makes the tapped store current, saves its id under
     * "current_connection" and updates the header. selectConnection then takes its
     * current-connection branch to reload the data.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        v.setSelected(true);
        connectionAdapter.setSelectedIndex(position);
        connectionAdapter.notifyDataSetChanged();
        ConnectionEntry connection = connectionAdapter.getItem(position);

        MainApp.getInstance().setCurrentConnectionById(connection.getId());

        PreferenceController preferenceController = new PreferenceController(getApplicationContext());
        preferenceController.setInt("current_connection", connection.getId());

        headerConnectionTitle.setText(connection.getTitle());
        headerConnectionUrl.setText(connection.getUrl());
        updateTitle();
        selectConnection();
    }

    /**
     * A stream error, as distinct from a matching event, shows the failed-to-load account error
     * dialog instead of signing out.
     */
    private void subscribeAccountEvents() {
        // Sign out when the password or the e-mail of the account was changed
        accountSubscription = MainApp.getInstance().getEventBus().getUserEvents()
                .filter((Predicate<EventBus.UserEvent>) userAction -> userAction == EventBus.UserEvent.CHANGE_PASSWORD
                        || userAction == EventBus.UserEvent.CHANGE_USER_EMAIL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<EventBus.UserEvent>) event -> signOut(),
                        e -> showAccountError(R.string.error_failed_to_load_user_data));
    }

    /**
     * Deletion and failure to load user data both show the same deleted-from-another-device
     * message; the sign-out happens only after the user confirms that dialog.
     */
    private void subscribeDeletedUserEvents() {
        deletedUserSubscription = MainApp.getInstance().getEventBus().getUserEvents()
                .filter((Predicate<EventBus.UserEvent>) userAction -> (userAction == EventBus.UserEvent.DELETE_USER
                        || userAction == EventBus.UserEvent.CANNOT_LOAD_USER_DATA))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<EventBus.UserEvent>) action -> {
                            showAccountError(R.string.error_account_has_been_deleted_from_another_device);
                        },
                        e -> showAccountError(R.string.error_failed_to_load_user_data));

    }

    /**
     * The returned subscription is kept so signOut and onDestroy can dispose it.
     */
    private void startMonitoring(String uid) {
        logoutSubscription = MainApp.getInstance().getUserRepository().observeUserChanges(uid, context);
    }

    /**
     * The dialog is shown only while the activity is at least RESUMED and no earlier dialog has
     * been confirmed; otherwise the error is dropped. The dialog is not cancelable, so OK is the
     * only exit and it always signs out. The %1$2s pattern pads each part to at least two
     * characters, which leaves longer messages unchanged.
     */
    private void showAccountError(int resId) {
        if (getLifecycle().getCurrentState()
                .isAtLeast(Lifecycle.State.RESUMED) && canShowErrorDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.account_error_occurred);
            builder.setMessage(String.format("%1$2s. %2$2s", getString(resId), getString(R.string.account_monitoring_is_terminated)));
            builder.setPositiveButton(R.string.zxing_button_ok, (dialog, which) -> {
                canShowErrorDialog = false;
                signOut();
                dialog.dismiss();
            });
            builder.show();
        }
    }


    /**
     * Resolves the widget provider class from the application_package string plus
     * ".app_widget.MobileAssistantWidget". If the class cannot be found, it logs and returns
     * without updating. Otherwise it passes the provider's widget ids, stored as an int array
     * under EXTRA_APPWIDGET_ID, to a WidgetUpdateTask. The task is started even when no widget is
     * placed and the array is empty.
     */
    private void updateWidgets() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        ComponentName widgetComponent = null;

        String widgetClass
                = getResources().getString(R.string.application_package)
                + ".app_widget.MobileAssistantWidget";

        try {
            widgetComponent = new ComponentName(this, Class.forName(widgetClass));
        } catch (ClassNotFoundException e) {
            Timber.e(e);
        }

        if(widgetComponent == null) return;

        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        Intent widgetUpdateIntent = new Intent();
        widgetUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetIds);

        WidgetUpdateTask widgetUpdateTask = new WidgetUpdateTask(context, widgetIds, widgetUpdateIntent);
        widgetUpdateTask.execute();
    }

    /**
     * Static nested class, so the only reference it keeps to the activity is the explicit field.
     */
    private static class ConnectionLoadTask extends AsyncTask<Void, Void, Void>{

        private Activity activity;

        public ConnectionLoadTask(Activity activity){
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fetches the version response for the current connection and copies its adsDisabled
            // flag into MainApp. Any exception, including one caused by a null result, is logged
            // and leaves the flag unchanged.
            try {
                ServerConnection connection = new ServerConnection();
                connection.setActivity(activity);
                connection.setStoreConfig(MainApp.getInstance().getCurrentConnection());

                ErrorInfo error = connection.fetchVersionResponse();

                MainApp.getInstance().setAdsDisabled(error.adsDisabled);

            } catch (Exception e) {
                Timber.e(e);
            }
            return null;
        }
    }

    private void clearCacheIfNeeded() {
        // clear the library cache when the check has expired and store the check time
        try {

            // The key is built per connection, so each store is cleared at most once per day;
            // connection 4, for example, uses "last_clear_cache_4". Both the response cache and
            // the bitmap cache are cleared before the time is stored.
            if (!AppHelper.getInstance().isDateSavedToday("last_clear_cache_" + MainApp.getInstance().getCurrentConnection().connectionId)) {
                Ion.getDefault(getApplicationContext()).configure().getResponseCache().clear();
                Ion.getDefault(getApplicationContext()).getBitmapCache().clear();
                PreferenceController preferenceController = new PreferenceController(getApplicationContext());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                long millis = calendar.getTimeInMillis();
                preferenceController.setLong("last_clear_cache_" + MainApp.getInstance().getCurrentConnection().connectionId, millis);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    @Override
    public void onUpdateRequested(NotSupportedDialog dialog) {
        // dismissAllowingStateLoss avoids the exception a normal dismiss throws after the activity
        // state has been saved.
        dialog.dismissAllowingStateLoss();

        // Analytics failures are swallowed so that the help page still opens.
        try {
            MainApp.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Tap button")
                    .setAction("How to upgrade")
                    .build());
        } catch (Exception ignored) {
        }

        String url;
        // An app version above "1.9" opens the first help page; "1.9" itself and anything lower
        // open the second. For example, "2.0" selects the first page.
        if (ResponseParser.compareVersions(MainApp.getInstance().getCurrentConnection().getAppVersion(), "1.9") > 0) {
            url = "https://assistant-help.example/magento-mobile-assistant-connector-installation/1-2-magento-v-2-x-x-user-manual/1-2-5-updating-to-new-version";
        } else {
            url = "https://assistant-help.example/magento-mobile-assistant-connector-installation/1-1-magento-v-1-x-x-user-manual/1-1-3-updating-to-new-version";
        }
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        context.startActivity(launchBrowser);
    }

    /**
     * Registers this activity as the dialog's callback, so the update button leads to
     * onUpdateRequested.
     */
    private void showFcmUnsupportedDialog() {
        NotSupportedDialog dialog = new NotSupportedDialog();
        dialog.setCallback(this);
        dialog.show(getSupportFragmentManager(), "connector_not_support_fcm_dialog");
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
