/*
 * Each test starts from a clean install, launches the app and checks the screen it lands on, then
 * opens every drawer section and the settings. The phone test stores a connection to a local
 * connector and expects its dashboard data and a single drawer entry; one tablet test has no store
 * and expects a dialog asking for a connection; the other checks how the section column, list and
 * details panes share the width.
 */
package com.tordabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.preferences.PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import connector.ConnectorServer;

/** The application and the launcher open the main screen with the drawer and the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ConnectorServer server;

    @Before
    public void cleanInstall() throws Exception {
        TestSupport.cleanInstall();
    }

    @After
    public void stopConnector() {
        // Null when a test never started a connector, as in the tablet test without a store.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startOpensPhoneMainScreenWithDashboardOfStoredConnection() throws Exception {
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());

        Activity main = TestSupport.startApp();

        assertEquals(OnePaneActivity.class, main.getClass());
        assertTrue(TestSupport.shown((FragmentActivity) main, "dashboardFragment").isVisible());
        // The stats come from the connector after start, so the check polls until the text shows.
        assertTrue("dashboard stats from the connector", TestSupport.waitFor(() -> shows(main, R.string.avg_orders_day)));
        assertEquals("Test store", ((TextView) main.findViewById(R.id.head_connection_title)).getText().toString());
        assertEquals(1, ((ListView) main.findViewById(R.id.lst_menu_connections)).getAdapter().getCount());
        assertTrue(shownDialogs().isEmpty());
        opensEverySectionAndSettings(main);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void startOpensTabletMainScreenOfferingNewConnectionWithoutStore() throws Exception {
        Activity main = TestSupport.startApp();

        assertEquals(TwoPaneActivity.class, main.getClass());
        assertTrue(TestSupport.shown((FragmentActivity) main, "dashboardFragment").isVisible());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), main.getString(R.string.conn_error_no_connections)));
        dialog.dismiss();
        opensEverySectionAndSettings(main);
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void tabletShowsSectionColumnBesideThePanesAndDetailsBesideTheList() throws Exception {
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
        TwoPaneActivity main = (TwoPaneActivity) TestSupport.startApp();
        View column = main.findViewById(R.id.md_orders);
        // The column must end at or before dualPane's left edge, that is lie wholly beside it.
        assertTrue("column beside the dashboard", column.isShown()
                && locationX(column) + column.getWidth() <= locationX(main.dualPane));
        // dualPane's right edge must meet the window's: at mdpi a 1024 dp window is 1024 px wide,
        // so its left plus its width must be 1024.
        assertEquals(main.getWindow().getDecorView().getWidth(), locationX(main.dualPane) + main.dualPane.getWidth());

        column.performClick();
        RecyclerView rows = TestSupport.shown(main, "ordersFragment").getView().findViewById(R.id.main_view);
        // Rows arrive from the connector later, so the test waits for the first row's holder
        // before tapping it.
        assertTrue(TestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_item_layout).performClick();
        assertTrue(TestSupport.shown(main, "OrderDetailsFragment").isVisible());
        // E.g. a dualPane 800 wide holding a 300-wide list must leave the details 500.
        assertEquals("the details take what the list leaves", main.dualPane.getWidth() - main.paneOne.getWidth(),
                main.paneTwo.getWidth());
    }

    /**
     * Left edge in window coordinates, so views under different parents can be compared.
     */
    private static int locationX(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0];
    }

    private static void opensEverySectionAndSettings(Activity main) throws Exception {
        int[] items = {R.id.item_dashboard, R.id.item_orders, R.id.item_customers, R.id.item_products, R.id.item_abandoned_cart};
        String[] tags = {"dashboardFragment", "ordersFragment", "customersFragment", "productsFragment", "abandonedCartFragment"};
        NavigationView drawer = main.findViewById(R.id.drawer_menu);
        // Walks from the last item back to dashboard, so the first step already leaves the
        // dashboard shown at start and the walk ends on it; tags must keep the order of items.
        for (int i = items.length - 1; i >= 0; i--) {
            drawer.getMenu().performIdentifierAction(items[i], 0);
            assertTrue(tags[i], TestSupport.shown((FragmentActivity) main, tags[i]).isVisible());
        }
        main.findViewById(R.id.preference_menu_item).performClick();
        // Settings is another activity, so the check looks at the activity started from main
        // rather than at a fragment tag.
        assertEquals(PreferencesActivity.class, TestSupport.follow(main).getClass());
    }

    /**
     * ShadowDialog keeps dismissed dialogs too, so only those still showing are returned.
     */
    private static java.util.List<Dialog> shownDialogs() {
        java.util.List<Dialog> shown = new java.util.ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private static boolean shows(Activity activity, int text) {
        return shows(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given one exactly; a hidden
     * view ends its branch, since nothing under it is shown.
     */
    private static boolean shows(android.view.View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
