package com.tordabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.ServerConnection;
import com.tordabex.database.StoreDao;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.util.ResponseParser;
import com.tordabex.util.StoreDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import connector.ConnectorServer;

/** Shared test support: the connector stand-in, a stored connection as the app saves one, bounded waits. */
public final class TestSupport {

    public static final String LOGIN = "admin";
    public static final String PASSWORD = "admin";

    private TestSupport() {
    }

    /**
     * A clean install for this test: drops what static fields of the app still hold from an earlier test in the
     * same JVM (the store database helper and the preference controller keep the earlier test's files). Call it
     * first (e.g. in @Before).
     */
    public static void cleanInstall() throws Exception {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        String[][] fields = {{StoreDatabaseHelper.class.getName(), "instance"},
                {PreferenceController.class.getName(), "instance"}, {PreferenceController.class.getName(), "appContext"},
                {com.tordabex.util.AppHelper.class.getName(), "appContext"}};
        for (String[] field : fields) {
            java.lang.reflect.Field kept = Class.forName(field[0]).getDeclaredField(field[1]);
            kept.setAccessible(true);
            if (kept.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) kept.get(null)).close();
            }
            kept.set(null, null);
        }
    }

    /** Starts the connector stand-in on a free loopback port; stop it with {@code server.stop()}. */
    public static ConnectorServer startConnector() throws IOException {
        return startConnector(0);
    }

    /** Starts the connector stand-in on the given port (0: any free one). */
    public static ConnectorServer startConnector(int port) throws IOException {
        return ConnectorServer.start(port, "stubs/connector/store.json", LOGIN, PASSWORD);
    }

    /** Adds a connection to the connector at 127.0.0.1:port and makes it the current one. */
    public static ConnectionConfig addConnection(int port) {
        return addConnection("127.0.0.1:" + port, "Test store", true);
    }

    /**
     * Stores a connection the way ConnectionConfigActivity saves a new one (collectFormIntoConnection,
     * finishWithSave; no user signed in, "no SSL" chosen) and selects it as the current connection. Without
     * the version check (as a save whose check failed: module version 0).
     */
    public static ConnectionConfig addConnection(String storeUrl, String title) {
        return addConnection(storeUrl, title, false);
    }

    /** As above; checkVersion first runs the version check of the screen's save task (the connector must answer). */
    public static ConnectionConfig addConnection(String storeUrl, String title, boolean checkVersion) {
        MainApp app = MainApp.getInstance();
        ConnectionConfig connection = new ConnectionConfig();
        connection.host = ResponseParser.normalizeUrl(storeUrl);
        connection.userKey = LOGIN;
        connection.secret = ResponseParser.encryptPassword(PASSWORD);
        connection.storeTitle = title;
        connection.sslProtocol = "no SSL";
        connection.statusColors = MainApp.orderStatusColors;
        connection.pushStatuses = "";
        connection.orderStatuses = "";
        // The spinners' first entries on a new connection: base currency, all stores.
        connection.currency = "base_currency";
        connection.storeGroupId = ResponseParser.parseId("-1");
        connection.title = UUID.randomUUID().toString();
        if (checkVersion) {
            ServerConnection versionCheck = new ServerConnection();
            versionCheck.setStoreConfig(connection);
            versionCheck.setTlsRetry(true);
            versionCheck.setStatsEnabled(false);
            versionCheck.setSecureRequest(false);
            connection = versionCheck.fetchVersionResponse().connection;
        }
        connection.connectionId = new StoreDao(app).insert(connection);

        PreferenceController preferences = new PreferenceController(app);
        preferences.setBoolean("show_item_id_on_push_title" + connection.connectionId, true);
        preferences.setString("ssl_protocol" + connection.connectionId, "no SSL");
        app.setCurrentConnectionByName(connection.title);
        return connection;
    }

    /**
     * Starts the launcher activity the manifest names and goes on as a user would: skips the new-logic
     * dialog on the splash, taps "continue without an account" on sign-in, and follows each activity
     * started (MainActivity, then the main screen). Returns the main screen (OnePane or TwoPane).
     */
    public static Activity startApp() throws Exception {
        FragmentActivity auth = startAtSignIn();
        signIn(auth).getView().findViewById(R.id.anonymousButton).performClick();
        idle();
        return follow(auth);
    }

    /** Starts the launcher activity as startApp does and stops on the sign-in screen; returns its host. */
    public static FragmentActivity startAtSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FragmentActivity auth = (FragmentActivity) start(launch);
        if (!waitFor(() -> newLogicDialog(auth) != null || signIn(auth) != null)) {
            throw new AssertionError("the splash routed nowhere");
        }
        DialogFragment dialog = newLogicDialog(auth);
        if (dialog != null) {
            Fragment splash = auth.getSupportFragmentManager().findFragmentById(R.id.authorization_container);
            if (splash.getChildFragmentManager().getFragments().size() != 1) {
                throw new AssertionError("the splash routed more than once");
            }
            dialog.getDialog().findViewById(R.id.skipBtn).performClick();
            idle();
        }
        if (!waitFor(() -> signIn(auth) != null)) {
            throw new AssertionError("no sign-in screen");
        }
        return auth;
    }

    /** Builds and shows the activity an intent names, as Android would start it. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts each activity that the given one (and then each started one) starts; returns the last. */
    public static Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        return activity;
    }

    /** The splash's new-logic dialog while it shows, else null. */
    public static DialogFragment newLogicDialog(FragmentActivity auth) {
        Fragment splash = auth.getSupportFragmentManager().findFragmentById(R.id.authorization_container);
        if (splash == null || !splash.isAdded()) {
            return null;
        }
        Fragment dialog = splash.getChildFragmentManager().findFragmentByTag("dialog_fragment_new_logic");
        return dialog instanceof DialogFragment && ((DialogFragment) dialog).getDialog() != null
                ? (DialogFragment) dialog : null;
    }

    private static Fragment signIn(FragmentActivity auth) {
        Fragment fragment = auth.getSupportFragmentManager().findFragmentById(R.id.authorization_container);
        return fragment instanceof com.tordabex.authorization.signin.SignInFragment && fragment.getView() != null
                ? fragment : null;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper with short sleeps until the condition holds; false after about 5 s (times 4). */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 5000);
    }

    /** The waits are given for an idle machine; a loaded one (CI, two cores) gets four times as long. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + 4 * millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The fragment under the tag once it is added with its view (an AssertionError after about 5 s). */
    public static android.support.v4.app.Fragment shown(FragmentActivity activity, String tag) {
        if (!waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null)) {
            throw new AssertionError("not shown: " + tag);
        }
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The row view at the position, with the list laid out tall enough to hold every row. */
    public static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Whether a text view in the view's tree contains the text. */
    public static boolean contains(android.view.View view, String text) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString().contains(text);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
