/*
 * Checks the rules that decide which customers the list asks the connector for. These are the
 * with-orders checkbox in the filter dialog, the search box, the reset of a stored empty status
 * choice to defaults, and the count after a toolbar refresh that follows a new-customer broadcast.
 * Every test starts from cleanInstall and a new local server. openCustomers then stores the date
 * preset, starts the app and opens the list from the drawer. The customers_count label is the wait
 * condition for each fetch, because rows load asynchronously.
 */
package com.tordabex.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.database.StoreDao;
import com.tordabex.preferences.PreferenceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import connector.ConnectorServer;

/** The customers list's filters, its fallback to defaults and its refresh after a new-customer push. */
@RunWith(RobolectricTestRunner.class)
public class CustomersListRulesTest {

    private ConnectorServer server;
    /**
     * The connection is kept so tests can read and write its store row by connectionId and build
     * push messages carrying that id.
     */
    private ConnectionConfig connection;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        connection = TestSupport.addConnection(server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The preset is written before startApp so the launched app reads it on its first load. The
     * return value is the list fragment that TestSupport.shown finds under its tag.
     */
    private Fragment openCustomers(int datePreset) throws Exception {
        PreferenceController.getInstance().setInt("date_filter", datePreset);
        OnePaneActivity activity = (OnePaneActivity) TestSupport.startApp();
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_customers, 0);
        return TestSupport.shown(activity, "customersFragment");
    }

    @Test
    public void withOrdersOnlyAndSearchNarrowTheListAndTheChoiceIsStored() throws Exception {
        Fragment list = openCustomers(10);
        TextView count = list.getView().findViewById(R.id.customers_count);
        assertTrue(TestSupport.waitFor(() -> "11".contentEquals(count.getText())));

        // Unticking "Only customers with orders" adds the 3 without orders; the choice goes to the store row.
        Toolbar toolbar = list.getView().findViewById(R.id.toolbar);
        // The filter action opens an AlertDialog, which ShadowDialog.getLatestDialog then returns.
        toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox box = dialog.findViewById(R.id.with_orders_only);
        assertTrue(box.isChecked());
        box.performClick();
        // Only the positive button applies the choice. Clicking the box alone leaves the list at
        // 11.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 11 customers with orders plus the 3 without make 14.
        assertTrue(TestSupport.waitFor(() -> "14".contentEquals(count.getText())));
        assertFalse(dialog.isShowing());
        // The choice is checked on the store row read fresh from the database, not just on the
        // dialog or in memory.
        assertEquals(0, new StoreDao(MainApp.getInstance()).getStoreById(connection.connectionId).showCustomerWithoutOrders);

        // A search by name asks the store for the match only.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, which starts the fetch rather than only filling the
        // field.
        search.setQuery("clark", true);
        assertTrue(TestSupport.waitFor(() -> "1".contentEquals(count.getText())));
        RecyclerView rows = list.getView().findViewById(R.id.main_view);
        assertEquals("Mia Clark", ((TextView) TestSupport.row(rows, 0).findViewById(R.id.customer_name)).getText().toString());
    }

    @Test
    public void noStatusesAndEveryCustomerFallBackToTheDefaults() throws Exception {
        // Saved earlier from the dashboard's filter: no status chosen, "only customers with orders" unticked.
        ContentValues values = new ContentValues();
        // These values go straight into the store row before the app starts.
        // setCurrentConnectionByName then makes this connection current, so MainApp holds the
        // values when the list opens.
        values.put("order_statuses", "-1");
        values.put("show_customer_without_orders", 0);
        new StoreDao(MainApp.getInstance()).updateValues(values, connection.connectionId);
        MainApp.getInstance().setCurrentConnectionByName(connection.title);

        Fragment list = openCustomers(10);
        TextView count = list.getView().findViewById(R.id.customers_count);
        // A count of 11 shows that the list filtered to customers with orders only, as with
        // default settings.
        assertTrue(TestSupport.waitFor(() -> "11".contentEquals(count.getText())));
        // After the load, the current connection itself holds the defaults: an empty status string
        // and 1, no longer the "-1" and 0 that were written.
        assertEquals("", MainApp.getInstance().getCurrentConnection().orderStatuses);
        assertEquals(1, MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders);
    }

    @Test
    public void refreshAfterNewCustomerPushOnUnrefreshedPresetShowsTheCount() throws Exception {
        // "Previous quarter" always holds some of the store's customers; a push on it does not refresh.
        Fragment list = openCustomers(7);
        TextView count = list.getView().findViewById(R.id.customers_count);
        RecyclerView rows = list.getView().findViewById(R.id.main_view);
        // Under this preset the count isn't fixed in advance. The wait is for any row, and the
        // label is captured only afterwards as the reference value.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 0));
        String shown = count.getText().toString();

        // The broadcast's "message" extra carries JSON naming the push type, the new customer's id
        // and this connection's id, so it targets this store.
        list.getActivity().sendBroadcast(new Intent("new.notif").putExtra("message",
                "{\"push_notif_type\":\"new_customer\",\"customer_id\":\"15\",\"app_connection_id\":\""
                        + connection.connectionId + "\"}"));
        // Idling lets the app's receiver handle the broadcast before the refresh is started.
        TestSupport.idle();

        // Refresh from the toolbar: the rows and their count come back together.
        Toolbar toolbar = list.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 0));
        // The label and the row count are both compared with the label captured before the push. A
        // refresh must neither lose the count nor leave it out of step with the rows.
        assertEquals(shown, count.getText().toString());
        assertEquals(shown, String.valueOf(rows.getAdapter().getItemCount()));
    }
}
