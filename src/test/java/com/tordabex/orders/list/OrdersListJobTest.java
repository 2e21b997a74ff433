/*
 * Drives the orders list end to end against a local ConnectorServer that is started, and given a
 * stored connection, before each test and stopped after it. The first test opens the list from the
 * drawer. It checks paging, search by order id, sorting by total, and a status change followed by
 * a refresh, and it reads the presenter's own orders list next to the visible count and rows. The
 * second test reaches the list through a dashboard status card. It then gives the list and the
 * dashboard the same empty status-filter answer and shows that they handle it differently. Each
 * step depends on the screen state left by the step before it.
 */
package com.tordabex.orders.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.orders.OrderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import connector.ConnectorServer;

/** The orders list opened from the drawer, against the connector stand-in's 36 orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersListJobTest {

    /**
     * Started in setUp; the connection added for the app uses its port, so every list request in a
     * test goes to this server.
     */
    private ConnectorServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
    }

    @After
    public void tearDown() {
        // Each setUp starts a new server, so this one is stopped after every test, and @After also
        // runs when a test fails.
        server.stop();
    }

    @Test
    public void pagesSearchesSortsAndChangesStatusAtTheConnector() throws Exception {
        OnePaneActivity activity = (OnePaneActivity) TestSupport.startApp();
        // Runs the drawer's orders action, as a tap on that item would, and idle lets the fragment
        // transaction and first load start.
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_orders, 0);
        TestSupport.idle();
        OrdersFragment fragment = (OrdersFragment) activity.getSupportFragmentManager().findFragmentByTag("ordersFragment");
        View root = fragment.getView();
        RecyclerView rows = root.findViewById(R.id.main_view);
        TextView count = root.findViewById(R.id.tvAbandonedCartsCount);
        // The test keeps this one reference, so every later check relies on the presenter filling
        // this same list rather than replacing it.
        List<OrderModel> orders = ((OrdersListPresenter) fragment.presenter).orders;

        // Full period: 36 orders, the first page of 25 shown; scrolling down loads the rest.
        root.findViewById(R.id.spinner_date).performClick();
        TestSupport.idle();
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the eleventh period entry, which the checks below treat as the whole range, since
        // it yields all 36 orders.
        periods.performItemClick(periods.getAdapter().getView(10, null, periods), 10, 10);
        // The count label shows the server's total of 36, while the adapter holds only the first
        // page of 25; both must hold at once.
        assertTrue(TestSupport.waitFor(() -> "36".equals(count.getText().toString()) && rows.getAdapter().getItemCount() == 25, 15000));
        // Scrolls far past the end so the list reaches its load-more point. The wait also requires
        // no null entries, so the remaining 11 orders (25 + 11 = 36) are really filled in.
        rows.scrollBy(0, 100000);
        assertTrue("second page", TestSupport.waitFor(() -> orders.size() == 36 && !orders.contains(null)));

        // Search by order id.
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // Passing true submits the query at once, so the request is sent without a separate submit
        // action.
        search.setQuery("100000003", true);
        assertTrue("search", TestSupport.waitFor(() -> "1".equals(count.getText().toString()) && orders.size() == 1));
        assertEquals("100000003", orders.get(0).getId_order());
        View close = search.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        // The first click on SearchView's close button clears the query and the second closes the
        // field. After that the list falls back to 36 in total with 25 loaded.
        close.performClick();
        close.performClick();
        assertTrue(TestSupport.waitFor(() -> "36".equals(count.getText().toString()) && orders.size() == 25));

        // Sort by total, ascending: the rows come back in that order.
        toolbar.getMenu().performIdentifierAction(R.id.action_sorting, 0);
        TestSupport.idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Row 2 of the sort dialog is taken as the total sort; its ascending button both picks the
        // direction and applies it.
        options.getAdapter().getView(2, null, options).findViewById(R.id.sort_asc).performClick();
        // Only the first, second and last of the 25 rows are compared, which is enough to catch an
        // unsorted or descending page.
        assertTrue("sorted", TestSupport.waitFor(() -> orders.size() == 25 && total(orders.get(0)) <= total(orders.get(1))
                && total(orders.get(1)) <= total(orders.get(24))));

        // Quick status change from the row's button; a pull to refresh shows the connector's new status.
        OrderModel first = orders.get(0);
        String id = first.getId_order();
        // The target always differs from the current status, so the change can be observed: an
        // order already closed is moved to Canceled instead.
        String target = "closed".equals(first.getStatus_code()) ? "Canceled" : "Closed";
        // Row 0 has a view holder because the sorted list has just been laid out with its first
        // rows visible.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.change_status).performClick();
        // Waits until the newest dialog is a showing AlertDialog, so the earlier sort dialog is
        // never taken for the status dialog.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog statuses = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = statuses.getListView();
        int pick = -1;
        // Scans every entry and keeps the last one whose text equals the target label.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (target.equals(list.getAdapter().getItem(i).toString())) {
                pick = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
        // The item click only selects the status; the positive button confirms it and sends the
        // change.
        statuses.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // first is the same object as row 0, so its status turning into the target shows the
        // change was applied to that model.
        assertTrue("changed", TestSupport.waitFor(() -> target.equals(first.getOrd_status())));

        // Overwrites the local status, so the match on target after the refresh can only come from
        // data loaded again.
        orders.get(0).setOrd_status("stale");
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read and onRefresh is called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The same id still at the top shows the ascending sort was kept through the refresh.
        assertTrue("refreshed from the connector", TestSupport.waitFor(() -> orders.size() == 25
                && id.equals(orders.get(0).getId_order()) && target.equals(orders.get(0).getOrd_status())));
    }

    @Test
    public void statusCardFiltersListAndEmptyStatusFilterPromptsOnListButResetsDashboard() throws Exception {
        OnePaneActivity activity = (OnePaneActivity) TestSupport.startApp();
        // The dashboard is the fragment the app starts on, so it is there without any drawer
        // action.
        Fragment dashboard = activity.getSupportFragmentManager().findFragmentByTag("dashboardFragment");
        View board = dashboard.getView();
        board.findViewById(R.id.spinner_date).performClick();
        TestSupport.idle();
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Uses the same eleventh period entry as the orders test, so the status cards count the
        // full set of orders.
        periods.performItemClick(periods.getAdapter().getView(10, null, periods), 10, 10);
        ViewGroup cards = board.findViewById(R.id.totals_by_status_view);
        // Six status cards must be built before one is tapped.
        assertTrue(TestSupport.waitFor(() -> cards.getChildCount() == 6, 15000));
        // Card 0 opens the orders list filtered by its status; the count of 5 is what the test
        // expects for that card.
        cards.getChildAt(0).findViewById(R.id.card_item_view).performClick();
        TestSupport.idle();
        OrdersFragment fragment = (OrdersFragment) activity.getSupportFragmentManager().findFragmentByTag("ordersFragment");
        TextView count = fragment.getView().findViewById(R.id.tvAbandonedCartsCount);
        assertTrue("pending orders", TestSupport.waitFor(() -> "5".equals(count.getText().toString())));

        // Orders from the drawer: the dashboard's status no longer applies.
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_orders, 0);
        TestSupport.idle();

        // The status filter dialog returns no status: the list asks for a criterion and sends nothing.
        Intent none = new Intent().putExtra("ordersStatuses", "").putExtra("customerWithOrders", false)
                .putExtra("notRegisteredCustomer", true);
        // Calling onActivityResult directly skips the dialog itself; 123 must match the request
        // code the fragment checks.
        fragment.onActivityResult(123, Activity.RESULT_OK, none);
        String choose = activity.getString(R.string.choose_some_criteria_in_filter);
        assertTrue(TestSupport.waitFor(() -> TestSupport.contains(activity.getWindow().getDecorView(), choose)
                && ((OrdersListPresenter) fragment.presenter).orders.isEmpty()));
        // The list stores "-1" for an empty answer, while the dashboard stores an empty string for
        // the same answer below.
        assertEquals("-1", MainApp.getInstance().getCurrentConnection().orderStatuses);

        // The same answer on the dashboard resets the filter to its defaults, with a notice.
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_dashboard, 0);
        TestSupport.idle();
        // The same Intent is reused, so any difference comes from how each fragment handles the
        // answer.
        dashboard.onActivityResult(123, Activity.RESULT_OK, none);
        String reset = activity.getString(R.string.the_default_value_is_set);
        TextView total = board.findViewById(R.id.tvOrdersNumber);
        // A total of 36 shows that the dashboard reloaded with the reset filter for the full
        // period.
        assertTrue(TestSupport.waitFor(() -> TestSupport.contains(activity.getWindow().getDecorView(), reset)
                && "36".equals(total.getText().toString())));
        assertEquals("", MainApp.getInstance().getCurrentConnection().orderStatuses);
        assertEquals(1, MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders);
    }

    /**
     * Strips everything except digits and dots before parsing, e.g. "$1,234.50" becomes "1234.50"
     * and then 1234.5.
     */
    private static double total(OrderModel order) {
        return Double.parseDouble(order.getTotal_paid().replaceAll("[^0-9.]", ""));
    }
}
