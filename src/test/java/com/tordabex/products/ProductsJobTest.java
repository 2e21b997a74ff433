/*
 * Walks the products screens against a local ConnectorServer: the list, a product's details, the
 * ordered-products view and the search by barcode. setUp stores the period choice before the app
 * starts, so every list loads the same range. The barcode step drives two activities by hand,
 * feeding results along the chain and recreating the scanner while the lookup runs. Each step
 * starts from the screen the step before left open.
 */
package com.tordabex.products;

import static org.junit.Assert.assertEquals;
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

/** Products list, a product's details, ordered products and the search by barcode. */
@RunWith(RobolectricTestRunner.class)
public class ProductsJobTest {

    /**
     * Each test gets its own server, started in setUp on the port given to the connection and
     * stopped in tearDown.
     */
    private ConnectorServer server;
    private OnePaneActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
        // Stores period index 10, the same entry the other job tests pick for the full range,
        // before startApp reads it.
        PreferenceController.getInstance().setInt("date_filter", 10);
        activity = (OnePaneActivity) TestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listDetailsOrderedProductsAndBarcodeSearch() throws Exception {
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_products, 0);
        Fragment list = TestSupport.shown(activity, "productsFragment");
        TextView count = list.getView().findViewById(R.id.count);
        // The products count shows 10 for this period, and rows are read only after it appears.
        assertTrue(TestSupport.waitFor(() -> "10".contentEquals(count.getText())));
        RecyclerView rows = list.getView().findViewById(R.id.main_view);
        View first = TestSupport.row(rows, 0);
        assertEquals("Canvas Tote", text(first, R.id.product_name));
        assertEquals("Product ID: 10", text(first, R.id.product_id));

        // A row opens the product's details: name, id and the store's fields.
        first.findViewById(R.id.card_item_layout).performClick();
        Fragment details = TestSupport.shown(activity, "productDetailsFragment");
        TextView name = details.getView().findViewById(R.id.product_name);
        // The name is loaded after the details page opens, so the test waits for it before reading
        // the other fields.
        assertTrue(TestSupport.waitFor(() -> "Canvas Tote".contentEquals(name.getText())));
        assertEquals("10", text(details.getView(), R.id.item_id));
        // texts gathers every label under the container, so the value is found whatever field row
        // holds it.
        assertTrue(texts(details.getView().findViewById(R.id.container)).contains("TT-110"));

        // Back to the list; the toolbar's "ordered products" lists each order line of the period.
        activity.onBackPressed();
        TestSupport.idle();
        Toolbar toolbar = list.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_ordered_products, 0);
        // The ordered-products action reuses the same list and count views. The count of 66 is the
        // number of order lines in the period.
        assertTrue(TestSupport.waitFor(() -> "66".contentEquals(count.getText())));
        assertEquals("Order ID:100000001", text(TestSupport.row(rows, 0), R.id.order_id));

        // Scan: the barcode screen opens the scanner; the scanned EAN of the desk lamp is looked up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        toolbar.getMenu().performIdentifierAction(R.id.action_scan_barcode, 0);
        Fragment barcode = TestSupport.shown(activity, "productsSearchedByBarcodeFragment");
        // The scan action starts BarcodeScannerActivity for a result; scan.intent is later used to
        // hand that result back.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        ActivityController<BarcodeScannerActivity> scanner =
                Robolectric.buildActivity(BarcodeScannerActivity.class, scan.intent).setup();
        Intent scanned = new Intent().putExtra("barcode", "4006381333993");
        // The scanner screen itself starts another activity. Its result, carrying the barcode
        // extra, is delivered back to it by hand.
        shadowOf(scanner.get()).receiveResult(shadowOf(scanner.get()).getNextStartedActivity(), Activity.RESULT_OK, scanned);
        // The phone turns while the code is looked up: the new screen still returns the product.
        scanner.recreate();
        assertTrue(TestSupport.waitFor(() -> scanner.get().isFinishing()));
        // The scanner's result code and data are forwarded to the main activity as the answer to
        // the scan request.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner.get()).getResultCode(),
                shadowOf(scanner.get()).getResultIntent());
        TestSupport.idle();
        RecyclerView found = barcode.getView().findViewById(R.id.main_view);
        // Exactly one product matches the scanned code.
        assertEquals("1", text(barcode.getView(), R.id.count));
        assertEquals("Desk Lamp", text(TestSupport.row(found, 0), R.id.product_name));
    }

    /**
     * Walks the view tree depth first and appends the text of every TextView, each followed by a
     * newline. For example, a container with two labels gives "a\nb\n".
     */
    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        if (root instanceof TextView) {
            all.append(((TextView) root).getText()).append('\n');
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
