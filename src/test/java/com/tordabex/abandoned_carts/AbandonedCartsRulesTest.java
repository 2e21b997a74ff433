/*
 * Checks rules of the abandoned-carts screens against the local connector. Search narrows the
 * list, a guest's cart opens no customer details while its phone starts a call, and with the
 * connector stopped each drawer list shows an error toast and its empty view. Setup matches
 * AbandonedCartsJobTest. tearDown skips the stop when a test has already stopped the server and
 * cleared the field.
 */
package com.tordabex.abandoned_carts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.preferences.PreferenceController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import connector.ConnectorServer;

/** Cart search, a guest's cart, and what each list shows when the store cannot be reached. */
@RunWith(RobolectricTestRunner.class)
public class AbandonedCartsRulesTest {

    private ConnectorServer server;
    private OnePaneActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
        PreferenceController.getInstance().setInt("date_filter", 10);
        activity = (OnePaneActivity) TestSupport.startApp();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void searchFindsAGuestCartWhoseNameOpensNothingAndWhosePhoneIsCalled() {
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_abandoned_cart, 0);
        Fragment list = TestSupport.shown(activity, "abandonedCartFragment");
        TextView count = list.getView().findViewById(R.id.tvAbandonedCartsCount);
        assertTrue(TestSupport.waitFor(() -> "7".contentEquals(count.getText())));

        Toolbar toolbar = list.getView().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("paul king", true);
        // The count drops from 7 to 1: the query matches a single cart.
        assertTrue(TestSupport.waitFor(() -> "1".contentEquals(count.getText())));
        RecyclerView rows = list.getView().findViewById(R.id.main_view);
        View row = TestSupport.row(rows, 0);
        assertEquals("Cart ID: 506", ((TextView) row.findViewById(R.id.id_order)).getText().toString());

        row.findViewById(R.id.card_item_layout).performClick();
        Fragment details = TestSupport.shown(activity, "abandonedOrderDetailFragment");
        TextView phone = details.getView().findViewById(R.id.value_phone);
        // The details load asynchronously, so the phone text is waited for.
        assertTrue(TestSupport.waitFor(() -> "+44 20 7946 0321".contentEquals(phone.getText())));

        // A guest has no customer record: the name opens no details.
        details.getView().findViewById(R.id.customer_name).performClick();
        // idle lets any fragment transaction the click posted run before the null check, so
        // absence means nothing opened, not that it is still queued.
        TestSupport.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CustomerDetailsFrahment"));

        // The permission is granted before the tap, since ACTION_CALL needs CALL_PHONE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.getView().findViewById(R.id.container_phone).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel: URI as displayed, spaces included.
        assertEquals("tel:+44 20 7946 0321", call.getDataString());
    }

    @Test
    public void unreachableStoreShowsTheErrorAndTheEmptyStateOnEachList() {
        // Stopped before any list opens, so every list's first request fails; the null keeps
        // tearDown from stopping it again.
        server.stop();
        server = null;
        String[] tags = {"abandonedCartFragment", "customersFragment", "productsFragment"};
        int[] items = {R.id.item_abandoned_cart, R.id.item_customers, R.id.item_products};
        for (int i = 0; i < tags.length; i++) {
            // Reset for each list, so the toast checked comes from that list's failed load and not
            // an earlier one.
            ShadowToast.reset();
            activity.drawerMenu.getMenu().performIdentifierAction(items[i], 0);
            Fragment list = TestSupport.shown(activity, tags[i]);
            View empty = list.getView().findViewById(R.id.empty);
            // 15000 ms allows up to 60000 ms under waitFor's factor of 4; both the toast and the
            // visible empty view are required.
            assertTrue(tags[i], TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null
                    && empty.getVisibility() == View.VISIBLE, 15000));
            assertNotNull(ShadowToast.getTextOfLatestToast());
        }
    }
}
