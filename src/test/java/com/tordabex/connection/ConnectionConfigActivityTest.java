package com.tordabex.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.TestSupport;
import com.tordabex.connection.dialogs.TestConnectionDialog;
import com.tordabex.database.StoreDao;
import com.tordabex.util.ResponseParser;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import connector.ConnectorServer;

/** Job 4: adding, testing and saving a store connection on the screen the drawer opens. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionConfigActivityTest {

    private ConnectorServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startConnector();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ConnectionConfigActivity open(String action) {
        ConnectionConfigActivity activity = Robolectric.buildActivity(ConnectionConfigActivity.class,
                new Intent(action)).setup().get();
        TestSupport.idle();
        return activity;
    }

    private void fill(ConnectionConfigActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.store_url)).setText("127.0.0.1:" + server.getPort());
        ((EditText) activity.findViewById(R.id.username)).setText(TestSupport.LOGIN);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        ((Spinner) activity.findViewById(R.id.ssl_protocols)).setSelection(1); // "no SSL"
        TestSupport.idle();
    }

    /** Presses Test and returns the rows of the result dialog as the user reads them (value + description). */
    private String[] testConnection(ConnectionConfigActivity activity) {
        activity.findViewById(R.id.connect_test).performClick();
        assertTrue(TestSupport.waitFor(() -> dialog(activity) != null
                && dialog(activity).getDialog() != null, 10000));
        ListView list = dialog(activity).getDialog().findViewById(R.id.lvResult);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows[i] = ((TextView) row.findViewById(R.id.result_value)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.result_description)).getText();
        }
        return rows;
    }

    private static TestConnectionDialog dialog(ConnectionConfigActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("TestConnectionResultDialog");
        return (TestConnectionDialog) f;
    }

    @Test
    public void addTestAndSaveStoresTheConnection() {
        ConnectionConfigActivity activity = open("add_connection");
        fill(activity, TestSupport.PASSWORD);

        String[] rows = testConnection(activity);
        assertTrue(rows[0], rows[0].startsWith(activity.getString(R.string.str_succes) + "|"));

        activity.findViewById(R.id.connect_save).performClick();
        assertTrue(TestSupport.waitFor(activity::isFinishing, 10000));

        StoreDao dao = new StoreDao(activity);
        assertEquals(1, dao.getStoreList().size());
        int id = dao.getStoreList().get(0).getId();
        HashMap<String, String> row = dao.getStoreMapById(id);
        assertEquals("127.0.0.1:" + server.getPort(), row.get("store_url"));
        assertEquals("admin", row.get("username"));
        assertEquals(ResponseParser.encryptPassword("admin"), row.get("userpass"));
        assertEquals("no SSL", row.get("SSLProtocol"));
        assertEquals("0", row.get("connection_type"));
        // The saved connection becomes the current one.
        assertEquals(id, MainApp.getInstance().getCurrentConnection().connectionId);
    }

    @Test
    public void wrongPasswordShowsTheAuthError() {
        ConnectionConfigActivity activity = open("add_connection");
        fill(activity, "wrong");

        String[] rows = testConnection(activity);
        assertTrue(rows[0], rows[0].startsWith(activity.getString(R.string.str_fail) + "|"));
        assertTrue(rows[0], rows[0].contains(activity.getString(R.string.conn_error_auth_error)));
    }
}
