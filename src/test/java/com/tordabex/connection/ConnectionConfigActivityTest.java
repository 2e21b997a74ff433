/*
 * Drives the store connection screen under Robolectric against a local connector server that setUp
 * starts and tearDown stops for each test. Each test opens the screen with an add or edit action
 * and fills the form through its views. It then acts through clicks, dialogs and started-activity
 * results, waiting on background work with TestSupport.waitFor. Results are checked in what the
 * user sees (test dialog rows, toasts, enabled states) and in what was saved: the SQLite row read
 * back through StoreDao, or the Firestore documents when an account is signed in. The helpers
 * expect an order: fill before testing, and save before savedRow.
 */
package com.tordabex.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.TestSupport;
import com.tordabex.connection.dialogs.StatusColorDialog;
import com.tordabex.connection.dialogs.TestConnectionDialog;
import com.tordabex.database.CurrencyDao;
import com.tordabex.database.StoreDao;
import com.tordabex.database.StoreGroupDao;
import com.tordabex.util.ResponseParser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import connector.ConnectorServer;

/** The store connection screen as the drawer opens it (add_connection / edit_connection). */
@RunWith(RobolectricTestRunner.class)
public class ConnectionConfigActivityTest {

    /**
     * Replaced for every test; host() and the port-based helpers read its port, so they are only
     * valid between setUp and tearDown.
     */
    private ConnectorServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        FirebaseAuth.getInstance().signOut(); // no account: the screen saves into SQLite
        server = TestSupport.startConnector();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String host() {
        return "127.0.0.1:" + server.getPort();
    }

    private static ConnectionConfigActivity open(String action) {
        // setup() takes the activity through create, start and resume; the intent action alone
        // tells the screen whether to add a connection or load the stored one for editing.
        ConnectionConfigActivity activity = Robolectric.buildActivity(ConnectionConfigActivity.class,
                new Intent(action)).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static <T extends View> T view(Activity activity, int id) {
        // The generic return lets callers assign to the view type they need without a cast; a
        // wrong type fails with ClassCastException at the assignment.
        return activity.findViewById(id);
    }

    private void fill(ConnectionConfigActivity activity, String password) {
        ((EditText) view(activity, R.id.store_url)).setText(host());
        ((EditText) view(activity, R.id.username)).setText(TestSupport.LOGIN);
        ((EditText) view(activity, R.id.password)).setText(password);
        // Every fill also switches SSL off, because the local connector answers plain http;
        // wrongPasswordShowsTheAuthError sets it back to position 0 afterwards to try Auto.
        noSsl(activity);
    }

    private static void noSsl(ConnectionConfigActivity activity) {
        ((Spinner) view(activity, R.id.ssl_protocols)).setSelection(1); // "no SSL"
        // Lets the spinner's selection callback run before the next step reads the form.
        TestSupport.idle();
    }

    /** Presses Test and returns the first row of the result dialog as the user reads it: "value|description". */
    private static String testConnection(ConnectionConfigActivity activity) {
        view(activity, R.id.connect_test).performClick();
        // The test runs in the background, so the result dialog is polled for by its fragment tag.
        assertTrue(TestSupport.waitFor(() -> dialog(activity, "TestConnectionResultDialog") != null, 10000));
        ListView list = dialog(activity, "TestConnectionResultDialog").getDialog().findViewById(R.id.lvResult);
        // getView(0, null, list) builds the first row straight from the adapter, so it can be read
        // even if the ListView has not laid it out.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.result_value)).getText() + "|"
                + ((TextView) row.findViewById(R.id.result_description)).getText();
    }

    private static DialogFragment dialog(ConnectionConfigActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is added but has not yet created its Dialog counts as absent, so waitFor
        // keeps polling until the dialog's views can be searched.
        return f == null || f.getDialog() == null ? null : f;
    }

    private static ListView dialogList(ConnectionConfigActivity activity, String tag, int listId) {
        // Waits for both the dialog and its list adapter, since the list can be filled after the
        // dialog appears.
        assertTrue(TestSupport.waitFor(() -> dialog(activity, tag) != null
                && ((ListView) dialog(activity, tag).getDialog().findViewById(listId)).getAdapter() != null, 10000));
        return dialog(activity, tag).getDialog().findViewById(listId);
    }

    private static void save(ConnectionConfigActivity activity) {
        view(activity, R.id.connect_save).performClick();
        // Saving finishes the screen; RESULT_OK is the code the opener would receive.
        assertTrue(TestSupport.waitFor(activity::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The stored row of the connection the screen saved last (it became the current one). */
    private static HashMap<String, String> savedRow() {
        // Relies on save having made the new connection current in MainApp; called before any save
        // it reads whichever connection was current.
        return new StoreDao(RuntimeEnvironment.getApplication())
                .getStoreMapById(MainApp.getInstance().getCurrentConnection().connectionId);
    }

    private static int closedPort() throws IOException {
        // Port 0 lets the system pick a free port; closing the socket at the end of the try leaves
        // that port with no listener, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void addLoadStoreGroupsTestAndSave() throws IOException {
        ConnectionConfigActivity activity = open("add_connection");
        fill(activity, TestSupport.PASSWORD);
        Spinner groups = view(activity, R.id.spinnerStoreGroups);

        // A store that does not answer: the refresh ends with the loader gone and the spinners usable.
        ((EditText) view(activity, R.id.store_url)).setText("127.0.0.1:" + closedPort());
        // The refresh reads the URL field, which now points at the closed port.
        view(activity, R.id.btn_refresh_store_groups).performClick();
        assertTrue(TestSupport.waitFor(() -> view(activity, R.id.progress_bar_layout).getVisibility() == View.GONE, 10000));
        assertTrue(groups.isEnabled());
        // Refills the form so the next refresh goes back to the live connector's port.
        fill(activity, TestSupport.PASSWORD);

        // Store groups and currencies come from the connector.
        view(activity, R.id.btn_refresh_store_groups).performClick();
        Spinner currencies = view(activity, R.id.spinnerStoreGroupsCurrencies);
        // Each spinner holds one entry more than the store sends: the edit test finds 2 stored
        // groups behind 3 entries, so position 1 is the first real group.
        assertTrue(TestSupport.waitFor(() -> groups.getCount() == 3 && currencies.getCount() == 4, 10000));
        assertEquals("Main Store", groups.getItemAtPosition(1).toString());
        assertEquals("Euro", currencies.getItemAtPosition(2).toString());
        // Position 1, "Main Store", is saved as store_group_id "1"; currency position 2, "Euro",
        // is saved as "EUR".
        groups.setSelection(1);
        currencies.setSelection(2);
        TestSupport.idle();

        String result = testConnection(activity);
        // The row text is the failure message, so a failed assertion shows what the dialog said.
        assertTrue(result, result.startsWith(activity.getString(R.string.str_succes) + "|"));
        StoreDao dao = new StoreDao(activity);
        // Counting rows before and after shows that add inserts a new row rather than overwriting
        // one.
        int before = dao.getStoreList().size();
        save(activity);
        assertEquals(before + 1, dao.getStoreList().size());

        HashMap<String, String> row = savedRow();
        assertEquals(host(), row.get("store_url"));
        assertEquals("admin", row.get("username"));
        // A typed password is stored in encryptPassword's form, not as typed.
        assertEquals(ResponseParser.encryptPassword("admin"), row.get("userpass"));
        assertEquals("no SSL", row.get("SSLProtocol"));
        assertEquals("0", row.get("connection_type"));
        assertEquals("1", row.get("store_group_id"));
        assertEquals("EUR", row.get("currency"));
    }

    /** A port that cuts each TLS handshake at once and passes plain http on to the connector. */
    private int plainHttpOnlyPort() throws IOException {
        ServerSocket listener = new ServerSocket(0);
        // The accept thread is a daemon, so it cannot keep the test JVM alive after the run.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = listener.accept();
                    // One byte decides the route: 0x16 is the first byte of a TLS handshake
                    // record, so TLS clients are cut off before any reply.
                    int first = client.getInputStream().read();
                    if (first == 0x16) {
                        client.close();
                        continue;
                    }
                    // Any other first byte gets a fresh connection to the connector; the consumed
                    // byte is written first so the store sees the request unchanged.
                    Socket store = new Socket("127.0.0.1", server.getPort());
                    store.getOutputStream().write(first);
                    // One pipe per direction, each on its own thread, so request and response can
                    // flow at the same time.
                    pipe(client, store);
                    pipe(store, client);
                }
            } catch (IOException ignored) {
            }
        });
        accept.setDaemon(true);
        accept.start();
        return listener.getLocalPort();
    }

    private static void pipe(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try {
                // transferTo copies until the source reaches end of stream; shutdownOutput then
                // passes that end on to the other side while leaving its reading direction open.
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException ignored) {
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    @Test
    public void wrongPasswordShowsTheAuthError() throws IOException {
        ConnectionConfigActivity activity = open("add_connection");
        // With "wrong" as the password the connector rejects the login, and the row's description
        // must hold the app's auth-error text.
        fill(activity, "wrong");

        String result = testConnection(activity);
        assertTrue(result, result.startsWith(activity.getString(R.string.str_fail) + "|"));
        assertTrue(result, result.contains(activity.getString(R.string.conn_error_auth_error)));

        // A store whose TLS handshakes fail, left on "Auto": the test fails; it is not retried as plain http.
        ConnectionConfigActivity auto = open("add_connection");
        // A second screen instance starts with fresh fields; fill gives the right password, then
        // the URL moves to the TLS-cutting port and SSL goes back to position 0, Auto.
        fill(auto, TestSupport.PASSWORD);
        ((EditText) view(auto, R.id.store_url)).setText("127.0.0.1:" + plainHttpOnlyPort());
        ((Spinner) view(auto, R.id.ssl_protocols)).setSelection(0);
        TestSupport.idle();
        result = testConnection(auto);
        assertTrue(result, result.startsWith(activity.getString(R.string.str_fail) + "|"));
    }

    /** A scanned password is stored as scanned (not encrypted) and the connector accepts it. */
    @Test
    public void qrCodeFillsTheForm() {
        // Camera permission is granted before the screen opens so the scan request can be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ConnectionConfigActivity activity = open("add_connection");
        view(activity, R.id.action_scan_qr).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(321, scan.requestCode);
        // The scanner's answer is this JSON, Base64-encoded under the "barcode" extra; its url has
        // a scheme and trailing slash, yet the field ends up holding host and port only.
        String json = "{\"url\":\"http://" + host() + "/\",\"login\":\"admin\",\"password\":\"admin\"}";
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode",
                Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
        TestSupport.idle();
        assertEquals(host(), ((EditText) view(activity, R.id.store_url)).getText().toString());
        assertEquals("admin", ((EditText) view(activity, R.id.username)).getText().toString());
        // The QR data carries no SSL choice, so SSL is switched off by hand.
        noSsl(activity);

        String result = testConnection(activity);
        assertTrue(result, result.startsWith(activity.getString(R.string.str_succes) + "|"));
        save(activity);
        // Unlike addLoadStoreGroupsTestAndSave, where a typed password is saved encrypted.
        assertEquals("admin", savedRow().get("userpass"));
    }

    @Test
    public void detectFindsTheConnectorModule() {
        ConnectionConfigActivity activity = open("add_connection");
        fill(activity, TestSupport.PASSWORD);
        Spinner type = view(activity, R.id.spinnerConnType);
        // Starting from position 1 makes the expected position 0 show that detection changed the
        // selection.
        type.setSelection(1);
        view(activity, R.id.btn_detect_conn_type).performClick();
        // Detection reports through a toast; the latest toast text is polled until it equals the
        // success message.
        assertTrue(TestSupport.waitFor(() -> activity.getString(R.string.msg_module_was_detected)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, type.getSelectedItemPosition());
    }

    /** Edit: the stored values fill the form, push statuses and colours are chosen, the password is not encrypted twice. */
    @Test
    public void editKeepsPasswordAndSavesGroupsPushStatusesAndColours() {
        // addConnection stores a connection at the running connector's port before the screen
        // opens, and the edit action loads it into the form.
        ConnectionConfig stored = TestSupport.addConnection(server.getPort());
        ConnectionConfigActivity activity = open("edit_connection");
        assertEquals(host(), ((EditText) view(activity, R.id.store_url)).getText().toString());
        assertEquals("Test store", ((EditText) view(activity, R.id.store_title)).getText().toString());

        // Store groups and currencies are fetched (once a day) and kept for the connection.
        Spinner groups = view(activity, R.id.spinnerStoreGroups);
        // 3 spinner entries against 2 stored groups: the spinner has one more entry than
        // StoreGroupDao holds.
        assertTrue(TestSupport.waitFor(() -> groups.getCount() == 3, 10000));
        assertEquals(2, new StoreGroupDao(activity).getByConnection(stored.connectionId).size());
        assertEquals(3, new CurrencyDao(activity).getByConnection(stored.connectionId).size());
        // Position 2 is saved as store_group_id "2".
        groups.setSelection(2);

        // Push notifications for "Pending" and "Complete" only.
        view(activity, R.id.pushNotif_OrderStatusChanging).performClick();
        ListView statuses = dialogList(activity, "PushOrdersStatusesDialog", R.id.statuses_list);
        // Positions 0 and 3 are the statuses saved as "pending|complete", joined in list order by
        // a vertical bar.
        for (int i : new int[]{0, 3}) {
            // Each row is built from the adapter and passed with position and id both equal to the
            // index, as a tap on that row would.
            statuses.performItemClick(statuses.getAdapter().getView(i, null, statuses), i, i);
        }
        ((AlertDialog) dialog(activity, "PushOrdersStatusesDialog").getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Confirming a non-empty choice ticks the order-statuses checkbox on the screen.
        assertTrue(((CheckBox) view(activity, R.id.chbxPushNotif_OrderStatuses)).isChecked());

        // "Complete" in half transparent blue.
        view(activity, R.id.btn_statuses_colors_settings).performClick();
        ListView colours = dialogList(activity, "StatusColorsDialog", R.id.statuses_color_list);
        StatusColorDialog colourDialog = (StatusColorDialog) dialog(activity, "StatusColorsDialog");
        // Row 3 is "Complete" in the colour list too, as the saved key "complete" shows.
        colours.performItemClick(colours.getAdapter().getView(3, null, colours), 3, 3);
        TestSupport.idle();
        colourDialog.a(0xFF336699, 0x80, 3); // the colour picker's answer
        ((AlertDialog) colourDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        ((EditText) view(activity, R.id.store_title)).setText("Renamed");
        StoreDao dao = new StoreDao(activity);
        int before = dao.getStoreList().size();
        save(activity);
        // Same count: editing updates the row in place.
        assertEquals(before, dao.getStoreList().size());

        HashMap<String, String> row = dao.getStoreMapById(stored.connectionId);
        assertEquals("Renamed", row.get("store_title"));
        // The stored password must still equal one encryptPassword("admin"), not that value
        // encrypted again.
        assertEquals(ResponseParser.encryptPassword("admin"), row.get("userpass"));
        assertEquals("2", row.get("store_group_id"));
        assertEquals("pending|complete", row.get("push_statuses"));
        // "#80336699" is the alpha byte 0x80 followed by the 336699 colour given above, stored in
        // JSON under the status code.
        assertTrue(row.get("status_colors"), row.get("status_colors").contains("\"complete\":\"#80336699\""));
    }

    /** Signed in, the connection goes to the account's cloud store, not straight into SQLite. */
    @Test
    public void signedInSaveGoesToTheCloud() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The nanoTime in the address gives each run its own account.
        auth.createUserWithEmailAndPassword("conn-" + System.nanoTime() + "@example.com", "secret123");
        try {
            // As sign-in does: the account document the app watches.
            MainApp.getInstance().getUserRepository().changeCredentials(auth.getCurrentUser().getUid(), MainApp.getInstance())
                    .blockingAwait();
            ConnectionConfigActivity activity = open("add_connection");
            fill(activity, TestSupport.PASSWORD);
            StoreDao dao = new StoreDao(activity);
            int before = dao.getStoreList().size();
            save(activity);

            List<DocumentSnapshot> docs = FirebaseFirestore.getInstance().collection("users")
                    .document(auth.getCurrentUser().getUid()).collection("connections").get().getResult().getDocuments();
            assertEquals(1, docs.size());
            assertEquals("http://" + host(), docs.get(0).getString("url"));
            assertEquals("admin", docs.get(0).getString("userName"));
            // The SQLite row count is unchanged right after saving.
            assertEquals(before, dao.getStoreList().size());
        } finally {
            // Signing out in finally keeps the account out of later tests even when an assertion
            // fails.
            auth.signOut();
        }
    }

    /** Push switched off on the push sound screen disables the connection's push options. */
    @Test
    public void pushSoundScreenTurnsPushOptionsOff() {
        ConnectionConfigActivity activity = open("add_connection");
        // Enabled at first, so the final loop shows a change made by the push sound screen.
        assertTrue(view(activity, R.id.pushNotif_newOrder).isEnabled());
        view(activity, R.id.btn_push_sounds).performClick();
        ShadowActivity.IntentForResult sounds = shadowOf(activity).getNextStartedActivityForResult();
        // The sound screen is built from the intent the connection screen started, since
        // Robolectric does not launch it.
        PushSoundSettings screen = Robolectric.buildActivity(PushSoundSettings.class, sounds.intent).setup().get();
        CheckBoxPreference push = (CheckBoxPreference) screen.findPreference("push_enable");
        // Unchecking push_enable disables push_sound at once, as the next line checks.
        push.setChecked(false);
        assertFalse(screen.findPreference("push_sound").isEnabled());
        screen.finish();
        // Hands the sound screen's result code and intent back to the connection screen, the step
        // the system would take after finish.
        shadowOf(activity).receiveResult(sounds.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestSupport.idle();

        // All four push controls must now be disabled.
        for (int id : new int[]{R.id.pushNotif_newOrder, R.id.chbxPushNotif_OrderStatuses, R.id.pushNotif_newCustomer,
                R.id.pushNotif_OrderStatusChanging}) {
            assertFalse(view(activity, id).isEnabled());
        }
    }
}
