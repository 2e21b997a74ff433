/*
 * Drives the abandoned-carts flow end to end against the local connector. The drawer opens the
 * cart list, the newest cart's row opens its details with the items, and the customer's name opens
 * the customer's details. setUp gives each test a fresh install, a running connector with one
 * current connection and a date filter, then starts the app on the one-pane main screen; tearDown
 * stops the connector. Each screen is read only after waitFor has seen a field the connector fills
 * in, because the data arrives asynchronously.
 */
package com.tordabex.abandoned_carts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.abandoned_carts.details.CartDetailsFragment;
import com.tordabex.preferences.PreferenceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import connector.ConnectorServer;

/** Abandoned carts from the drawer, a cart's details with its items and customer. */
@RunWith(RobolectricTestRunner.class)
public class AbandonedCartsJobTest {

    private ConnectorServer server;
    private OnePaneActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
        // The preference is written before startApp, so the screens already read it on their first
        // load.
        PreferenceController.getInstance().setInt("date_filter", 10);
        activity = (OnePaneActivity) TestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawerOpensCartsAndRowOpensItemsAndCustomer() {
        // Runs the menu item as a drawer tap would, without opening the drawer.
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_abandoned_cart, 0);
        Fragment list = TestSupport.shown(activity, "abandonedCartFragment");
        TextView count = list.getView().findViewById(R.id.tvAbandonedCartsCount);
        // The count label is filled once the load returns, so waiting on it means the rows below
        // are bound.
        assertTrue(TestSupport.waitFor(() -> "7".contentEquals(count.getText())));

        // Newest id first: cart 507 of Anna Miller, 2 mugs and 2 totes.
        RecyclerView rows = list.getView().findViewById(R.id.main_view);
        // row lays the list out first; without that, the holder for position 0 may not exist.
        View first = TestSupport.row(rows, 0);
        assertEquals("Anna Miller", text(first, R.id.customer_name));
        assertEquals("Cart ID: 507", text(first, R.id.id_order));
        assertEquals("Products: 4", text(first, R.id.count_prods));

        first.findViewById(R.id.card_item_layout).performClick();
        CartDetailsFragment details = (CartDetailsFragment) TestSupport.shown(activity, "abandonedOrderDetailFragment");
        TextView email = details.getView().findViewById(R.id.value_email);
        // The email is the sign that the details request returned; the other fields are read
        // straight after.
        assertTrue(TestSupport.waitFor(() -> "anna.miller@example.com".contentEquals(email.getText())));
        assertEquals("507", text(details.getView(), R.id.title_id));
        assertEquals("+1 555 0101", text(details.getView(), R.id.value_phone));

        // The item list is found in the view of the details' productsAdapter member, not in the
        // details fragment's own layout.
        RecyclerView items = details.productsAdapter.getView().findViewById(R.id.recycler_view);
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("Ceramic Mug", text(TestSupport.row(items, 0), R.id.product_name));
        assertEquals("Canvas Tote", text(TestSupport.row(items, 1), R.id.product_name));

        // The customer's name opens her details.
        details.getView().findViewById(R.id.customer_name).performClick();
        // The tag must match the app's spelling exactly.
        Fragment customer = TestSupport.shown(activity, "CustomerDetailsFrahment");
        TextView customerEmail = customer.getView().findViewById(R.id.value_email);
        assertTrue(TestSupport.waitFor(() -> "anna.miller@example.com".contentEquals(customerEmail.getText())));
        // title_id here holds the customer's id, 1, not the cart id.
        assertEquals("1", text(customer.getView(), R.id.title_id));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if root
     * has no view with that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
