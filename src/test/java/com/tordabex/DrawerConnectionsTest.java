/*
 * Each test runs from a clean install with a running connector, stored as two connections of which
 * the second is current at start. The test switches to the first through the drawer list, deletes
 * it with the row's delete button and confirmation, then polls the database until its row is gone
 * before checking the list and the current store.
 */
package com.tordabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.ConnectionEntry;
import com.tordabex.database.StoreDao;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import connector.ConnectorServer;

/** The store list of the drawer switches the current store and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class DrawerConnectionsTest {

    private ConnectorServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Index of the entry with this connection id, or -1 when none has it; every item must be a
     * ConnectionEntry for the cast to hold.
     */
    private static int position(ListView list, int connectionId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ConnectionEntry) list.getAdapter().getItem(i)).getId() == connectionId) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void drawerSwitchesAndDeletesTheCurrentStore() throws Exception {
        ConnectionConfig first = TestSupport.addConnection(server.getPort());
        ConnectionConfig second = TestSupport.addConnection("127.0.0.1:" + server.getPort(), "Second store");
        Activity main = TestSupport.startApp();
        ListView list = main.findViewById(R.id.lst_menu_connections);
        assertEquals(second.connectionId, MainApp.getInstance().getCurrentConnection().connectionId);

        int row = position(list, first.connectionId);
        // performItemClick needs a row view, so one is built from the adapter; position and id are
        // both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TestSupport.idle();
        assertEquals(first.connectionId, MainApp.getInstance().getCurrentConnection().connectionId);
        assertEquals("Test store", ((TextView) main.findViewById(R.id.head_connection_title)).getText().toString());

        main.findViewById(R.id.conn_item_del).performClick();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The connector's push config is dropped first, then the row half a second later.
        assertTrue(TestSupport.waitFor(() -> {
            // Each poll moves the main looper clock on by 100 ms, so the delayed removal falls due
            // after about five polls rather than waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return new StoreDao(main).getStoreById(first.connectionId) == null;
        }));
        assertEquals(-1, position(list, first.connectionId));
        assertTrue(position(list, second.connectionId) >= 0);
        ConnectionConfig current = MainApp.getInstance().getCurrentConnection();
        // Deleting the current store may leave another store current or none; either passes so
        // long as it is not the deleted one.
        assertTrue(current == null || current.connectionId != first.connectionId);
    }
}
