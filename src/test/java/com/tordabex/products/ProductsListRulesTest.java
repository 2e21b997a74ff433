/*
 * Drives the products screen under Robolectric against a local connector server. Each test starts
 * from a clean install with one connection to that server, a stored date_filter of 10 and the
 * products list opened from the drawer. One test switches the list to ordered products and scrolls
 * until every page is in. The other runs three scans through the barcode screen, handing each
 * scanner result back by hand, then refreshes. The server that setUp starts is stopped by tearDown
 * after every test.
 */
package com.tordabex.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.products.scanner.BarcodeScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import connector.ConnectorServer;

/** Paging of the ordered products, and the barcode list's duplicates, unknown codes and refresh. */
@RunWith(RobolectricTestRunner.class)
public class ProductsListRulesTest {

    /**
     * Started anew by setUp for every test; the app's connection is added with its port, and
     * tearDown stops it.
     */
    private ConnectorServer server;
    private OnePaneActivity activity;
    private Fragment list;
    private Toolbar toolbar;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
        // Written before startApp, so the value is already stored when the app launches.
        PreferenceController.getInstance().setInt("date_filter", 10);
        activity = (OnePaneActivity) TestSupport.startApp();
        // Opens products through the drawer menu, the same path a user takes.
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_products, 0);
        list = TestSupport.shown(activity, "productsFragment");
        // The toolbar in the list fragment's own view; both tests switch mode through its menu.
        toolbar = list.getView().findViewById(R.id.toolbar);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void orderedProductsLoadPageByPageWhileScrolling() {
        toolbar.getMenu().performIdentifierAction(R.id.action_ordered_products, 0);
        TextView count = list.getView().findViewById(R.id.count);
        RecyclerView rows = list.getView().findViewById(R.id.main_view);
        // The first page: the count already shows the full total of 66 while the adapter holds
        // only 25 rows.
        assertTrue(TestSupport.waitFor(() -> "66".contentEquals(count.getText())
                && rows.getAdapter().getItemCount() == 25));

        // 66 order lines come 25 at a time; the loading row goes once each page is in.
        for (int expected : new int[]{50, 66}) {
            // A RecyclerView lays out no rows until it is measured and laid out, so an exact
            // 1080x1900 size gives it a viewport to scroll in.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1900, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1900);
            // Jumping to 8 rows from the end, laying out again and then scrolling far down brings
            // the last rows into view, which should ask for the next page: 25 rows become 50, then
            // 50 become 66, the last page holding the remaining 16.
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 8);
            rows.layout(0, 0, 1080, 1900);
            rows.scrollBy(0, 100000);
            // The last row must have a product name view, so a loading row still sitting at
            // expected - 1 keeps this wait from passing.
            assertTrue("rows " + expected, TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == expected
                    && TestSupport.row(rows, expected - 1).findViewById(R.id.product_name) != null));
        }
        // Loading more pages leaves the total shown unchanged.
        assertEquals("66", count.getText().toString());
    }

    @Test
    public void scansKeepOneRowPerProductShowUnknownCodesAndRefreshFromTheStore() throws Exception {
        // Camera permission is granted before the scan action, which scan() expects to have
        // started the scanner activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        toolbar.getMenu().performIdentifierAction(R.id.action_scan_barcode, 0);
        Fragment barcode = TestSupport.shown(activity, "productsSearchedByBarcodeFragment");
        RecyclerView rows = barcode.getView().findViewById(R.id.main_view);
        TextView count = barcode.getView().findViewById(R.id.count);

        // The desk lamp twice (EAN, then UPC), then a code the store does not know.
        scan("4006381333993");
        Toolbar barcodeBar = barcode.getView().findViewById(R.id.toolbar);
        barcodeBar.getMenu().performIdentifierAction(R.id.action_scan_barcode, 0);
        scan("036000291513");
        barcodeBar.getMenu().performIdentifierAction(R.id.action_scan_barcode, 0);
        scan("123");
        // Three scans give two rows in scan order: the EAN and the UPC scan of the lamp share one
        // row, and the unknown code gets its own "Not found" row.
        assertEquals("2", count.getText().toString());
        assertEquals("Desk Lamp", name(TestSupport.row(rows, 0)));
        assertEquals("Not found", name(TestSupport.row(rows, 1)));

        // Refresh asks the store again for every scanned code: only the desk lamp is a product.
        barcodeBar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // After refresh both the count and the adapter drop to 1, and the empty view stays hidden
        // because one product is left.
        assertTrue(TestSupport.waitFor(() -> "1".contentEquals(count.getText()) && rows.getAdapter().getItemCount() == 1));
        assertEquals("Desk Lamp", name(TestSupport.row(rows, 0)));
        assertFalse(barcode.getView().findViewById(R.id.empty).isShown());
    }

    /** The scanner the barcode screen started reads the code; its result comes back to the screen. */
    private void scan(String code) {
        // The barcode screen starts the scanner for a result on the host activity, so the next
        // started-for-result intent must name BarcodeScannerActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is built from that same intent; it starts its own activity, whose result is
        // faked here with the code in the "barcode" extra.
        ActivityController<BarcodeScannerActivity> scanner =
                Robolectric.buildActivity(BarcodeScannerActivity.class, started.intent).setup();
        shadowOf(scanner.get()).receiveResult(shadowOf(scanner.get()).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("barcode", code));
        // Only once the scanner is finishing are its result code and intent read and handed to the
        // host as the reply to the original request.
        assertTrue(TestSupport.waitFor(() -> scanner.get().isFinishing()));
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner.get()).getResultCode(),
                shadowOf(scanner.get()).getResultIntent());
        // Runs pending work so the rows reflect the scan before the next assertion.
        TestSupport.idle();
    }

    /**
     * Throws if the row has no product_name view.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.product_name)).getText().toString();
    }
}
