/*
 * Runs the customer flow end to end under Robolectric against a local connector server. The drawer
 * opens the customers list, and a row in that list opens the customer's details with their orders
 * and main-info tabs. setUp has to run its steps in order: the connection needs the server's port,
 * and the date preference must be stored before the app starts. Server-fed text arrives
 * asynchronously, so each first check on it goes through TestSupport.waitFor. Later steps reuse
 * views found by earlier ones, which makes the test one long sequence. The three helpers look up
 * views by id or by the text they show.
 */
package com.tordabex.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.customer.details.CustomerDetailsFragment;
import com.tordabex.preferences.PreferenceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import connector.ConnectorServer;

/** Customers list from the drawer, then a customer's details. */
@RunWith(RobolectricTestRunner.class)
public class CustomersJobTest {

    /**
     * A new server is started for each test and stopped in tearDown, so every test begins with the
     * same store data.
     */
    private ConnectorServer server;
    private OnePaneActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
        // The user picked "Full period" in the date spinner earlier.
        PreferenceController.getInstance().setInt("date_filter", 10);
        // The app starts only after the preset is stored, so its first customers load already runs
        // with preset 10.
        activity = (OnePaneActivity) TestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawerOpensCustomersAndRowOpensDetails() {
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_customers, 0);
        Fragment list = TestSupport.shown(activity, "customersFragment");
        TextView count = list.getView().findViewById(R.id.customers_count);
        // The count label is the sign that the list's fetch has finished. Rows are read only after
        // it shows 11.
        assertTrue(TestSupport.waitFor(() -> "11".contentEquals(count.getText())));

        // "Only customers with orders" is ticked by default: newest id first, Mia Clark (13) with two, not Noah Lewis (14).
        RecyclerView rows = list.getView().findViewById(R.id.main_view);
        // Row 0 is read through TestSupport.row, so the order the server returns decides which
        // customer is checked here.
        View first = TestSupport.row(rows, 0);
        assertEquals("Mia Clark", text(first, R.id.customer_name));
        assertEquals("mia.clark@example.com", text(first, R.id.email));
        assertEquals("Orders: 2", text(first, R.id.total_orders));

        // The click goes to card_item_layout inside the row. The details fragment is then looked
        // up by the tag exactly as spelled here.
        first.findViewById(R.id.card_item_layout).performClick();
        CustomerDetailsFragment details = (CustomerDetailsFragment) TestSupport.shown(activity, "CustomerDetailsFrahment");
        TextView email = details.getView().findViewById(R.id.value_email);
        // The details fill in after the fragment is shown, so the test waits on the email first.
        // The id and name are compared only once the email has arrived.
        assertTrue(TestSupport.waitFor(() -> "mia.clark@example.com".contentEquals(email.getText())));
        assertEquals("13", text(details.getView(), R.id.title_id));
        assertEquals("Mia Clark", text(details.getView(), R.id.customer_name));

        // Orders tab: her two orders, newest first.
        RecyclerView orders = details.ordersTab.getView().findViewById(R.id.recycler_view);
        // Two rows matches the "Orders: 2" shown on her list card.
        assertEquals(2, orders.getAdapter().getItemCount());
        assertTrue(text(TestSupport.row(orders, 0), R.id.id_order).contains("100000004"));

        // Main info tab: her billing and shipping addresses; the billing phone row calls her.
        assertEquals(2, count(details.mainInfoTab.getView(), "Phoenix"));
        // The permission is granted before the click, so the click runs with the call permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View phone = find(details.mainInfoTab.getView(), "+1 555 0113");
        // find returns the text view itself. Walking up the parents reaches the item_layout row
        // that takes the click. If no ancestor has that id, the walk runs past the root and fails.
        while (phone.getId() != R.id.item_layout) {
            phone = (View) phone.getParent();
        }
        phone.performClick();
        // getNextStartedActivity consumes the intent that the click started, so the next two
        // checks read exactly that one.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 555 0113", call.getDataString());
    }

    /** How many text views under root show the text. */
    private static int count(View root, String text) {
        // contentEquals compares character content, so a TextView holding a Spanned still matches
        // a plain String. Each view counts as 0 or 1, and its children's matches are added to
        // that.
        int n = root instanceof TextView && text.contentEquals(((TextView) root).getText()) ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                n += count(((ViewGroup) root).getChildAt(i), text);
            }
        }
        return n;
    }

    /** The text view showing the text, under root. */
    private static View find(View root, String text) {
        // Searches depth-first in child order and returns the first match. If nothing matches
        // anywhere under root, the result is null.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // Assumes the id exists under root and belongs to a TextView; otherwise the call throws
        // instead of returning text.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
