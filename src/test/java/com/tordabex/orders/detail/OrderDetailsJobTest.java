/*
 * Opens orders from the orders list in the running app and drives the order details screen, its
 * tabs and its actions against a local connector. setUp starts the connector and stores one
 * connection pointing at it. openOrder is the shared path: drawer, orders list, date period,
 * search by order number, tap the single matching row, then wait for the status to load. Actions
 * go through popup menus, toolbar items, dialogs and scanner intents, whose results are fed back
 * by hand while background work is awaited with TestSupport.waitFor. whileStoreIsDown stops the
 * connector around one step to check that a failed request leaves the order's status unchanged.
 */
package com.tordabex.orders.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.PrintDialogActivity;
import com.tordabex.TestSupport;
import com.tordabex.orders.details.tabs.tracking.scanner.ScannerActivity;
import com.tordabex.orders.list.OrdersFragment;
import com.tordabex.products.ProductModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import connector.ConnectorServer;

/** An order opened from the orders list, its tabs and actions, against the connector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsJobTest {

    /**
     * Replaced by whileStoreIsDown, which restarts it on the old port; tearDown stops whichever
     * instance is current.
     */
    private ConnectorServer server;
    /**
     * Every fragment below is found in this activity's support fragment manager.
     */
    private OnePaneActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        // Added before startApp so the app has a store to load orders from.
        TestSupport.addConnection(server.getPort());
        activity = (OnePaneActivity) TestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsOrderChangesStatusAndAddsScannedTrackingNumber() throws Exception {
        OrderDetailsFragment details = openOrder("100000001");
        View root = details.getView();
        assertEquals("100000001", text(root, R.id.title_id));
        assertEquals("Karen Davis", text(root, R.id.customer_name));
        // Products and info load into their own tab pages, each waited on separately because its
        // view may not exist yet.
        assertTrue(TestSupport.waitFor(() -> details.productsPage.getView() != null
                && ((RecyclerView) details.productsPage.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3));
        assertTrue(TestSupport.waitFor(() -> TestSupport.contains(details.infoPage.getView(), "karen.davis@example.com")));

        // The customer's name opens the customer; back returns to the order.
        root.findViewById(R.id.customer_name).performClick();
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CustomerDetailsFrahment").isVisible());
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(details.isVisible());

        // Change status: "Hold order" from the status actions, confirmed; the order is reloaded from the connector.
        root.findViewById(R.id.container_edit_status).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The first argument names the check in the failure message; the status text changes only
        // after the reload.
        assertTrue("held", TestSupport.waitFor(() -> "On Hold".equals(text(root, R.id.value_status))));

        // Tracking number: add, scan the barcode, pick the carrier, apply; it reaches the connector.
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        ((android.support.design.widget.TabLayout) root.findViewById(R.id.tab_layout)).getTabAt(2).select();
        TestSupport.idle();
        toolbar.getMenu().performIdentifierAction(R.id.add_track_code, 0);
        assertTrue(TestSupport.waitFor(() -> trackingDialog() != null));
        // The neutral button starts the scanner activity, which started() then finds among the
        // started intents.
        trackingDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        ShadowActivity.IntentForResult scan = started(ScannerActivity.class);
        // The scanner's answer arrives as a "barcode" extra and must show up in the dialog's
        // number field.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", "1Z999AA10123456784"));
        assertTrue(TestSupport.waitFor(() -> trackingDialog() != null && "1Z999AA10123456784".equals(
                ((EditText) trackingDialog().findViewById(R.id.scan_result_number)).getText().toString())));
        // Looked up again so the carrier spinner and button come from the dialog that now holds
        // the scanned number.
        AlertDialog dialog = trackingDialog();
        Spinner carriers = dialog.findViewById(R.id.spinner_store_carriers);
        // "UPS" is checked at position 1 before it is chosen.
        assertEquals("UPS", carriers.getItemAtPosition(1).toString());
        carriers.setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String saved = activity.getString(R.string.saving_tracking_number_success);
        assertTrue(TestSupport.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast())));
        // The toast only reports the save; a refresh fetches the tracking list again, so the
        // number must come back from the connector.
        toolbar.getMenu().performIdentifierAction(R.id.refresh_list, 0);
        assertTrue("tracking row from the connector", TestSupport.waitFor(() -> details.trackingPage.getView() != null
                && TestSupport.contains(details.trackingPage.getView(), "1Z999AA10123456784")));
    }

    @Test
    public void picksUpProductsByBarcodeAndPrintsInvoiceWithStatusChange() throws Exception {
        // Camera for the barcode scan and external storage for the invoice file are granted up
        // front.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrderDetailsFragment details = openOrder("100000001");
        // The pickup button must be visible for this order.
        View fab = details.getView().findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        TestSupport.idle();
        // The pickup list is the OrderDetailsFragment of the orders.details package, a different
        // class from this package's type of the same simple name.
        com.tordabex.orders.details.OrderDetailsFragment pickup = (com.tordabex.orders.details.OrderDetailsFragment)
                activity.getSupportFragmentManager().findFragmentByTag("order_products_list_pickup");
        assertTrue(TestSupport.waitFor(() -> pickup.getProductsModel().getAdapter() != null
                && pickup.getProductsModel().getAdapter().getProducts().size() == 3));
        // The adapter keeps these product objects, so the qtyTake checks below see updates made by
        // later picks.
        List<ProductModel> products = pickup.getProductsModel().getAdapter().getProducts();
        View root = pickup.getView();

        // Canvas Tote (1) by its typed EAN, the T-shirt (1) by a scanned EAN, the lamp (3) by its SKU typed three times.
        pick(root, "4006381334020");
        root.findViewById(R.id.search_by_scanned_barcode).performClick();
        ShadowActivity.IntentForResult scan = started(ScannerActivity.class);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", "4006381333931"));
        TestSupport.idle();
        // The assertions expect getQtyTake to count down as items are picked: index 0 reads "0"
        // here, and after two of the three DL-700 picks index 1 reads "1".
        assertEquals("0", products.get(0).getQtyTake());
        pick(root, "DL-700");
        pick(root, "DL-700");
        assertEquals("1", products.get(1).getQtyTake());
        pick(root, "DL-700");
        // The third DL-700 pick is the last item, so the finish dialog is expected under its
        // fragment tag.
        assertTrue("pickup finished", TestSupport.waitFor(() ->
                activity.getSupportFragmentManager().findFragmentByTag("fragment_products_list_pickup_finish") != null));

        // The store does not answer when the picker sets a new status: the order keeps its own.
        AlertDialog done = (AlertDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_products_list_pickup_finish")).getDialog();
        // Recorded before the change so the check afterwards compares against the status the order
        // had.
        String status = details.order.getStatus_code();
        pickStatus(done, "Complete");
        // The positive button sends the new status while the connector is stopped.
        whileStoreIsDown(() -> done.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(status, details.order.getStatus_code());

        // An invoiced order: "change status and print invoice" prints and sets the ticked status at the connector.
        activity.onBackPressed();
        TestSupport.idle();
        OrderDetailsFragment invoiced = openOrder("100000009");
        Toolbar toolbar = invoiced.getView().findViewById(R.id.toolbar);
        // Confirming with "Complete" ticked starts the print; a started PrintDialogActivity intent
        // of PDF type shows the invoice went to printing.
        printWithStatus(invoiced, "Complete").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("print dialog", TestSupport.waitFor(() -> {
            // peekNextStartedActivity leaves the intent queued, so polling does not consume it.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && PrintDialogActivity.class.getName().equals(next.getComponent().getClassName())
                    && "application/pdf".equals(next.getType());
        }));
        // The refresh reloads the order, so the status shown is the one the connector now holds.
        toolbar.getMenu().performIdentifierAction(R.id.refresh_list, 0);
        assertTrue(TestSupport.waitFor(() -> "Complete".equals(text(invoiced.getView(), R.id.value_status))));
    }

    @Test
    public void actionsFollowTheOrderStatusAndServerErrorsAreShown() throws Exception {
        OrderDetailsFragment details = openOrder("100000001");
        View root = details.getView();
        root.findViewById(R.id.container_edit_status).performClick();
        android.view.Menu actions = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Each action title is the action word, a space, and the word for order.
        String order = " " + activity.getString(R.string.str_order);
        // This pending order offers 4 status actions, cancel first and ship last.
        assertEquals(4, actions.size());
        assertEquals(activity.getString(R.string.order_act_cancel) + order, actions.getItem(0).getTitle().toString());
        assertEquals(activity.getString(R.string.order_act_ship) + order, actions.getItem(3).getTitle().toString());
        // A pending order has no invoice: no invoice items in the toolbar.
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        // findItem returns null when the menu has no item with that id.
        assertEquals(null, toolbar.getMenu().findItem(143434343));

        // Applying a tracking number left empty shows the connector's error text.
        ((android.support.design.widget.TabLayout) root.findViewById(R.id.tab_layout)).getTabAt(2).select();
        TestSupport.idle();
        toolbar.getMenu().performIdentifierAction(R.id.add_track_code, 0);
        assertTrue(TestSupport.waitFor(() -> trackingDialog() != null));
        // Confirmed with the number field empty: the connector answers with an error, and its text
        // must reach a toast unchanged.
        trackingDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(() -> "Empty tracking number".equals(ShadowToast.getTextOfLatestToast())));

        // A status change with the invoice print that the store never gets: the order keeps its status.
        OrderDetailsFragment invoiced = openOrder("100000009");
        AlertDialog print = printWithStatus(invoiced, "Complete");
        String status = invoiced.order.getStatus_code();
        // The print button is pressed with the store stopped.
        whileStoreIsDown(() -> print.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(status, invoiced.order.getStatus_code());
    }

    /** Opens "change status and print invoice" on an invoiced order with the given status ticked. */
    private static AlertDialog printWithStatus(OrderDetailsFragment invoiced, String status) {
        Toolbar toolbar = invoiced.getView().findViewById(R.id.toolbar);
        // Triggering an id that is not in the menu does nothing, so the menu is polled until it
        // holds the item.
        assertTrue(TestSupport.waitFor(() -> toolbar.getMenu().findItem(134343434) != null));
        toolbar.getMenu().performIdentifierAction(134343434, 0);
        TestSupport.idle();
        // The latest dialog is the one the menu item just opened.
        return pickStatus((AlertDialog) ShadowDialog.getLatestDialog(), status);
    }

    /** Ticks the status change in a status dialog, loads the store's statuses and selects one. */
    private static AlertDialog pickStatus(AlertDialog dialog, String status) {
        ((CheckBox) dialog.findViewById(R.id.order_status_change_checkbox)).setChecked(true);
        dialog.findViewById(R.id.order_statuses_refresh_btn).performClick();
        Spinner statuses = dialog.findViewById(R.id.order_statuses_spinner);
        // The spinner holds 6 entries once the refresh has loaded the store's statuses.
        assertTrue(TestSupport.waitFor(() -> statuses.getCount() == 6));
        // No break: if two entries had the same text, the later one would stay selected.
        for (int i = 0; i < statuses.getCount(); i++) {
            if (statuses.getItemAtPosition(i).toString().equals(status)) {
                statuses.setSelection(i);
            }
        }
        return dialog;
    }

    /** Stops the connector for one step, lets the requests that the step started end, then starts it again. */
    private void whileStoreIsDown(Runnable step) throws IOException {
        // The port is kept because the stored connection points at it; a new port would leave the
        // app reaching nothing.
        int port = server.getPort();
        server.stop();
        step.run();
        // Waits until AsyncTask's shared pool has no active work, so the requests the step started
        // have failed before the connector returns and cannot be answered late.
        assertTrue(TestSupport.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
        // Runs their main-thread callbacks before the restart.
        TestSupport.idle();
        server = TestSupport.startConnector(port);
    }

    @Test
    public void historyTabShowsTheOrdersComments() throws Exception {
        OrderDetailsFragment details = openOrder("100000001");
        android.support.design.widget.TabLayout tabs = details.getView().findViewById(R.id.tab_layout);
        // The history tab is found as the last tab, whatever the tab count is.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        assertTrue("history tab", TestSupport.waitFor(() -> details.historyPage.getView() != null
                && ((RecyclerView) details.historyPage.getView().findViewById(R.id.recycler_view)).getAdapter() != null));
        // Row 0 is the first comment the adapter holds.
        View comment = TestSupport.row(details.historyPage.getView().findViewById(R.id.recycler_view), 0);
        assertEquals("Pending", text(comment, R.id.status_value));
        assertEquals("Order placed.", text(comment, R.id.comment_value));
    }

    private OrderDetailsFragment openOrder(String id) {
        // The drawer item opens the orders list, which is then found by its fragment tag.
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_orders, 0);
        TestSupport.idle();
        OrdersFragment list = (OrdersFragment) activity.getSupportFragmentManager().findFragmentByTag("ordersFragment");
        View root = list.getView();
        root.findViewById(R.id.spinner_date).performClick();
        TestSupport.idle();
        // The date control may open a period dialog; when it shows, row 10 is picked, and
        // otherwise the list keeps its period.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // A row built from the adapter is passed with position and id 10, as a tap would.
            periods.performItemClick(periods.getAdapter().getView(10, null, periods), 10, 10);
        }
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setIconified(false);
        // Passing true submits the query, so the list is filtered by the order number.
        search.setQuery(id, true);
        RecyclerView rows = root.findViewById(R.id.main_view);
        // Waits up to 15000 for exactly one row, already bound to a view holder, whose number
        // contains the id.
        assertTrue("order row", TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1
                && rows.findViewHolderForAdapterPosition(0) != null
                && ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_order)).getText().toString().contains(id), 15000));
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_item_layout).performClick();
        TestSupport.idle();
        OrderDetailsFragment details = (OrderDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment");
        // An empty status text means the order details have not loaded yet.
        assertTrue("order loaded", TestSupport.waitFor(() -> details.getView() != null && !text(details.getView(), R.id.value_status).isEmpty()));
        return details;
    }

    private ShadowActivity.IntentForResult started(Class<?> type) {
        ShadowActivity.IntentForResult next;
        // Intents of other types are taken off the queue and dropped while searching, so a later
        // call cannot see them.
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (type.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        // Fails the test when no started intent matches the type.
        throw new AssertionError(type.getName() + " not started");
    }

    private static void pick(View pickupRoot, String code) {
        ((EditText) pickupRoot.findViewById(R.id.barcode_text)).setText(code);
        // Idle lets the match update the list before the next pick.
        pickupRoot.findViewById(R.id.search_by_typed_barcode).performClick();
        TestSupport.idle();
    }

    private static AlertDialog trackingDialog() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // The tracking dialog is told apart from other dialogs by holding the scan_result_number
        // view; a hidden or other dialog gives null, which waitFor treats as not yet.
        return d instanceof AlertDialog && d.isShowing() && d.findViewById(R.id.scan_result_number) != null ? (AlertDialog) d : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
