/*
 * Application subclass that holds state for the whole process: static connector settings, shared
 * service objects and the currently selected store connection. The constructor stores the instance
 * so other code can reach it through getInstance. onCreate builds the services, applies the
 * connector defaults and sets up crash reporting, analytics, the PIN lock and notification
 * channels. The current connection is loaded lazily from StoreDao, using the integer kept under
 * the "current_connection" preference key. The id-based and name-based setters write the chosen id
 * back to that key, so the next lazy load after a clear finds the same store.
 */
package com.tordabex;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentManager;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.database.StoreDao;
import com.tordabex.in_app_billing.Inventory;
import com.tordabex.notification.NotificationHelper;
import com.tordabex.push.PushNotificationHandler;
import com.tordabex.preferences.CustomPinActivity;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.user.AuthManager;
import com.tordabex.user.UserRepository;
import com.tordabex.connections.ConnectionRepository;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ResponseParser;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import timber.log.Timber;

/**
 * ACRA reads this annotation when ACRA.init runs in onCreate: crashes are sent silently, without
 * user interaction, to formUri, and each report carries only the listed fields.
 */
@ReportsCrashes(
    mode = ReportingInteractionMode.SILENT,
    formUri = "https://vendor.example/mobile_assistant_crash_reporting/logs_receiver.php?access_key=YOUR_ACCESS_KEY",
    customReportContent = {
        ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.BUILD, ReportField.PACKAGE_NAME, ReportField.USER_CRASH_DATE, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE
    }
)

public class MainApp extends MultiDexApplication {
    // These static values hold their initial values until applyDefaults runs in onCreate, so code
    // that reads them earlier sees apiVersion 1 and MAX_VALUE bounds.
    public static int apiVersion = 1;
    public static int minVersion = Integer.MAX_VALUE;
    public static int maxVersion = Integer.MAX_VALUE;
    public static String connectorPath = "";
    public static String connectorInstallHelpUrl = "";
    public static String connectorUpgradeHelpUrl = "";
    // Assigned in onCreate just before the analytics tracker is built from it.
    private static String analyticsTrackingId = "";
    public static String orderStatusColors = "";
    // Set in the constructor; getInstance returns null before the framework has created the
    // Application.
    private static MainApp mInstance;
    private FragmentManager fragmentManager;
    private ConnectionRepository connectionRepository;
    private Inventory billingManager;
    private PushNotificationHandler pushHandler;
    private String pendingStatusFilter;
    private AuthManager authManager;
    private ConnectionConfig currentConnection;
    private Tracker tracker;
    private UserRepository userRepository;
    private EventBus eventBus;
    private boolean twoPane = false;
    private boolean updateDialogShown = false;
    private HashMap<String, Integer> intCache = new HashMap<>();
    private HashMap<String, Boolean> boolCache = new HashMap<>();
    private boolean adsDisabled;
    private boolean inBackground = false;

    // Overwrites every static connector setting with fixed values; onCreate calls it after crash
    // reporting is set up and before the tracker is created. orderStatusColors is a JSON object
    // that maps order status codes to color strings.
    private void applyDefaults() {
        connectorPath = "index.php/mobassistantconnector/index?mob=1";
        apiVersion = 104;
        minVersion = 85;
        connectorInstallHelpUrl = "http://help.vendor.example/magento-mobile-assistant-connector-installation";
        connectorUpgradeHelpUrl = "http://help.vendor.example/magento-mobile-assistant-connector-installation#TOC-3.-Magento-Mobile-Connector-Upgrade";
        orderStatusColors = "{\"paypal_reversed\":\"#DC143C\",\"canceled\":\"#DC143C\",\"pending_payment\":\"#ff2cb6d9\",\"holded\":\"#ec2e15\",\"payment_review\":\"#ff16c116\",\"complete\":\"#108510\",\"pending\":\"#4169E1\",\"processing\":\"#FF8C00\",\"paypal_canceled_reversal\":\"#FF69B4\",\"closed\":\"#000000\",\"pending_paypal\":\"#d302bb1f\",\"fraud\":\"#8f0621\"}";
        maxVersion = 103;
    }

    // Picks between two levels with ResponseParser.compareVersions: a positive comparison against
    // "1.9" gives 6, and an equal or lower one gives 3. For example, "1.9" compares equal (0) and
    // so yields 3.
    public static int resolveApiLevel(String version) {
        return (ResponseParser.compareVersions(version, "1.9") > 0) ? 6 : 3;
    }

    public MainApp() {
        super();
        // Publishing the instance here, not in onCreate, makes getInstance usable as soon as the
        // object exists, even during attachBaseContext.
        mInstance = this;
    }

    public static MainApp getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because installing secondary dex files needs the base
        // context to be attached.
        MultiDex.install(this);
    }

    public void setTwoPane(boolean twoPane) {
        this.twoPane = twoPane;
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return super.createConfigurationContext(overrideConfiguration);
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public Context getAppBaseContext() {
        return getBaseContext();
    }

    // Resolves the stored connection in three steps: it reads the preference, turns a string-typed
    // value into an int, then looks up that store or falls back to the first store. It returns
    // null when the key is absent or when no store exists at all.
    private ConnectionConfig loadCurrentConnection() {
        StoreDao db = new StoreDao(getApplicationContext());
        PreferenceController settings = new PreferenceController(getApplicationContext());
        if (!settings.contains("current_connection")) {
            return null;
        }
        int storeId = settings.getInt("current_connection");
        // A negative int result means the value is read again as a string. For example, "7" is
        // parsed to 7, stored back as an int and then used as the store id. An empty string leaves
        // storeId negative, which leads to the first-store fallback.
        if (storeId < 0) {
            String current = settings.getString("current_connection");
            if (!current.isEmpty()) {
                int migrated = ResponseParser.parseInt(current);
                // The key is removed first so that the int write replaces the string entry instead
                // of sitting next to it under a different type.
                settings.removeKey("current_connection");
                settings.setInt("current_connection", migrated);
                storeId = migrated;
            }
        }
        ConnectionConfig loaded = null;
        if (storeId > 0) {
            loaded = db.getStoreById(storeId);
        }
        // Covers both an id that is not usable (zero or less) and an id whose store no longer
        // exists. The first store's id is persisted so that later loads skip this fallback.
        if (storeId <= 0 || loaded == null) {
            loaded = db.getFirstStore();
            if (loaded != null) {
                settings.setInt("current_connection", loaded.connectionId);
            }
        }
        return loaded;
    }

    // Caches the loaded connection. A null result is not cached, so every call tries the database
    // again until a store exists.
    public ConnectionConfig getCurrentConnection() {
        if (currentConnection == null) {
            currentConnection = loadCurrentConnection();
            refreshConnectionState();
        }
        return currentConnection;
    }

    private void refreshConnectionState() {
        // Only reads the current connection; nothing else is done here.
        ConnectionConfig connection = currentConnection;
    }


    public EventBus getEventBus() {
        return eventBus;
    }

    public boolean isUpdateDialogShown() {
        return updateDialogShown;
    }

    // The Crashlytics core is disabled whenever DebugFlags.DEBUG_MODE is false, so Fabric reports
    // crashes only in debug mode.
    private void initCrashReporting() {
        CrashlyticsCore core = new CrashlyticsCore.Builder()
            .disabled(!DebugFlags.DEBUG_MODE)
            .build();
        Crashlytics crashlytics = new Crashlytics.Builder()
            .core(core)
            .build();
        Fabric.with(this, crashlytics);
    }

    // Returns false inside LeakCanary's analyzer process; onCreate then stops, so none of the app
    // services are built there. In any other process it installs LeakCanary and returns true.
    private boolean checkFirstRun() {
        boolean isFirstRun = !LeakCanary.isInAnalyzerProcess(this);
        if (!isFirstRun) {
            return false;
        }
        LeakCanary.install(this);
        return true;
    }

    private void initLogging() {
        // Without a planted tree, the Timber calls in this class produce no output.
        if (DebugFlags.LOG_MODE) {
            Timber.plant(new Timber.DebugTree());
        }
    }

    public ConnectionRepository getConnectionRepository() {
        return connectionRepository;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public Inventory getBillingManager() {
        return billingManager;
    }

    public PushNotificationHandler getPushHandler() {
        return pushHandler;
    }

    public String getPendingStatusFilter() {
        return pendingStatusFilter;
    }

    // The setup order matters: services are created first, then logging, crash reporting and ACRA,
    // and then applyDefaults before the tracker. The early return in the analyzer process leaves
    // authManager, eventBus, the repositories and pushHandler null.
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onCreate() {
        super.onCreate();
        if (!checkFirstRun()) {
            return;
        }
        FirebaseApp.initializeApp(this);
        authManager = new AuthManager();
        eventBus = new EventBus();
        connectionRepository = new ConnectionRepository();
        userRepository = new UserRepository();
        initLogging();
        initCrashReporting();
        ACRA.init(this);
        analyticsTrackingId = "UA-XXXXXXXX-X";
        applyDefaults();
        // Needs analyticsTrackingId, which is assigned two lines above.
        tracker = GoogleAnalytics.getInstance(this).newTracker(analyticsTrackingId);
        LockManager l = LockManager.getInstance();
        l.enableAppLock(this, CustomPinActivity.class);
        l.getAppLock().setLogoId(R.drawable.lock_icon);
        l.getAppLock().setShouldShowForgot(true);
        l.getAppLock().setTimeout(500L);
        Timber.d("isAppLockEnabled: " + l.isAppLockEnabled());
        AppHelper.getInstance().applyLanguage();
        // Notification channels exist only from API 26, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.createChannels(this);
        }
        pushHandler = new PushNotificationHandler(getApplicationContext());
    }

    public boolean isTwoPane() {
        return twoPane;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setUpdateDialogShown(boolean l) {
        updateDialogShown = l;
    }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }

    // A null name clears the connection. An unknown name also leaves it null but keeps the stored
    // preference, so a later lazy load restores the previously saved store.
    public void setCurrentConnectionByName(String name) {
        if (name == null) {
            currentConnection = null;
            return;
        }
        StoreDao db = new StoreDao(getApplicationContext());
        currentConnection = db.getStoreByConnectionUid(name);
        Timber.i("setCurrentConnection: " + currentConnection);
        if (currentConnection == null) {
            return;
        }
        PreferenceController settings = new PreferenceController(getApplicationContext());
        settings.setInt("current_connection", currentConnection.connectionId);
        refreshConnectionState();
    }

    public void setPendingStatusFilter(String statusFilter) {
        this.pendingStatusFilter = statusFilter;
    }

    public void setBillingManager(Inventory value) {
        billingManager = value;
    }

    // Synchronized so that callers on other threads read the tracker reference under the instance
    // lock.
    public synchronized Tracker getTracker() {
        return tracker;
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }

    // Ids of zero or less clear the in-memory connection without touching the preference, in the
    // same way as a null name in setCurrentConnectionByName.
    public void setCurrentConnectionById(int id) {
        if (id <= 0) {
            currentConnection = null;
            return;
        }
        StoreDao db = new StoreDao(getApplicationContext());
        currentConnection = db.getStoreById(id);
        Timber.i("setCurrentConnection: " + currentConnection);
        if (currentConnection == null) {
            return;
        }
        PreferenceController settings = new PreferenceController(getApplicationContext());
        settings.setInt("current_connection", currentConnection.connectionId);
        refreshConnectionState();
    }

    // Unlike the id and name setters, a null argument here keeps the previous connection, and the
    // choice is not written to the preference, so it is lost after clearCurrentConnection or a
    // restart.
    public void setCurrentConnection(ConnectionConfig cs) {
        if (cs == null) {
            return;
        }
        currentConnection = cs;
        refreshConnectionState();
    }

    // Forces the next getCurrentConnection call to reload from the preference and the database.
    public void clearCurrentConnection() {
        currentConnection = null;
    }
}
