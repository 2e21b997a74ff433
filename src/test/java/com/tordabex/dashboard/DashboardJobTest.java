/*
 * Tests the dashboard the app opens on, fed by a local connector server. The first test checks
 * which toolbar actions are visible and picks the period from the date dialog. It then compares
 * the order total and the per-status cards with the server's data, and follows the "Complete" card
 * into the orders list. The second test starts on the stored full-period preset and visits the
 * unfiltered orders list first. It checks that a status card still narrows that list afterwards.
 * Fragments are found by their tags, and server-fed values are awaited with TestSupport.waitFor.
 */
package com.tordabex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import connector.ConnectorServer;

/** The dashboard the app opens on, against the connector stand-in's store data. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {

    private ConnectorServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fullPeriodShowsStoreTotalsAndStatusCardOpensFilteredOrders() throws Exception {
        OnePaneActivity activity = (OnePaneActivity) TestSupport.startApp();
        // The dashboard is the fragment the app starts on, so it is found by tag without any
        // navigation.
        Fragment dashboard = activity.getSupportFragmentManager().findFragmentByTag("dashboardFragment");
        View root = dashboard.getView();
        // Its toolbar shows the dashboard's own actions only: the status filter and refresh.
        android.view.Menu actions = ((android.support.v7.widget.Toolbar) root.findViewById(R.id.toolbar)).getMenu();
        // Only visible items are collected, in menu order. Items present but hidden don't count,
        // and the comparison below also fixes their order.
        java.util.List<Integer> shown = new java.util.ArrayList<>();
        for (int i = 0; i < actions.size(); i++) {
            if (actions.getItem(i).isVisible()) {
                shown.add(actions.getItem(i).getItemId());
            }
        }
        assertEquals(java.util.Arrays.asList(R.id.action_filter, R.id.action_refresh), shown);

        // Period "Full period" from the date dialog.
        root.findViewById(R.id.spinner_date).performClick();
        // Idling lets the date dialog open before getLatestDialog is read.
        TestSupport.idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row for position 10 is built from the adapter and clicked with position and id 10.
        // The label check below confirms this is "Full period".
        list.performItemClick(list.getAdapter().getView(10, null, list), 10, 10);
        TextView orders = root.findViewById(R.id.tvOrdersNumber);
        LinearLayout statuses = root.findViewById(R.id.totals_by_status_view);
        // The two conditions are awaited together, with a longer 15000 ms limit. The status counts
        // below sum to 36: 5 + 7 + 6 + 9 + 4 + 5.
        assertTrue("totals shown", TestSupport.waitFor(() -> "36".equals(orders.getText().toString())
                && statuses.getChildCount() == 6, 15000));
        assertEquals("Full period", ((TextView) root.findViewById(R.id.spinner_date)).getText().toString());
        // Customers with orders only, the customers filter's default.
        assertEquals("11", ((TextView) root.findViewById(R.id.tvCustomersNumber)).getText().toString());

        // One card per status, with the store's order count of that status.
        Map<String, String> counts = new HashMap<>();
        // The "Complete" card is kept for the tap later. If no card carried that name, the later
        // click would fail on null.
        View complete = null;
        for (int i = 0; i < statuses.getChildCount(); i++) {
            View card = statuses.getChildAt(i);
            String name = ((TextView) card.findViewById(R.id.name)).getText().toString();
            counts.put(name, ((TextView) card.findViewById(R.id.count)).getText().toString());
            if (name.equals("Complete")) {
                complete = card;
            }
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("Pending", "5");
        expected.put("Processing", "7");
        expected.put("On Hold", "6");
        expected.put("Complete", "9");
        expected.put("Canceled", "4");
        expected.put("Closed", "5");
        // Comparing maps ignores the order of the cards and catches both missing and extra
        // statuses.
        assertEquals(expected, counts);
        // The averages of a period over half a year are per month.
        assertEquals(activity.getString(R.string.avg_order_value_month),
                ((TextView) root.findViewById(R.id.average_layout).findViewById(R.id.title)).getText().toString());

        // Tapping the "Complete" card opens the orders list of that status only.
        complete.findViewById(R.id.card_item_view).performClick();
        // Idling runs the fragment transaction started by the tap before the fragment manager is
        // queried.
        TestSupport.idle();
        Fragment ordersList = activity.getSupportFragmentManager().findFragmentByTag("ordersFragment");
        // The dashboard is hidden, not removed, while the orders list is shown.
        assertTrue(ordersList != null && ordersList.isVisible() && dashboard.isHidden());
        TextView count = ordersList.getView().findViewById(R.id.tvAbandonedCartsCount);
        // The list's count equals the 9 on the "Complete" card, so the list holds orders of that
        // status only.
        assertTrue("orders of the status", TestSupport.waitFor(() -> "9".equals(count.getText().toString())));
    }

    @Test
    public void statusCardAfterTheUnfilteredListOpensThatStatusOnly() throws Exception {
        // Preset 10 is stored before startApp, so this test needs no date dialog.
        com.tordabex.preferences.PreferenceController.getInstance().setInt("date_filter", 10);
        OnePaneActivity activity = (OnePaneActivity) TestSupport.startApp();
        LinearLayout cards = activity.getSupportFragmentManager().findFragmentByTag("dashboardFragment").getView()
                .findViewById(R.id.totals_by_status_view);
        // The test waits for all six cards before leaving, so they already exist when the
        // dashboard comes back.
        assertTrue(TestSupport.waitFor(() -> cards.getChildCount() == 6, 15000));
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_orders, 0);
        TextView count = TestSupport.shown(activity, "ordersFragment").getView().findViewById(R.id.tvAbandonedCartsCount);
        // The unfiltered list shows all 36 orders.
        assertTrue(TestSupport.waitFor(() -> "36".equals(count.getText().toString()), 15000));

        // Back on the dashboard, the "Processing" card: the list shows its 7 orders only.
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_dashboard, 0);
        TestSupport.idle();
        // Child 1 is the "Processing" card, matching its 7 orders. count still points at the label
        // of the list fragment found earlier, so the check relies on that view showing the
        // filtered result.
        cards.getChildAt(1).findViewById(R.id.card_item_view).performClick();
        assertTrue("processing orders", TestSupport.waitFor(() -> "7".equals(count.getText().toString())));
    }
}
