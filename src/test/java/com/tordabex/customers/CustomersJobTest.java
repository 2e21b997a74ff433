package com.tordabex.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import connector.ConnectorServer;

/** Job 8: customers list from the drawer, then a customer's details. */
@RunWith(RobolectricTestRunner.class)
public class CustomersJobTest {

    private ConnectorServer server;
    private OnePaneActivity activity;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = TestSupport.startConnector();
        TestSupport.addConnectionAllStores(server.getPort());
        // The user picked "Full period" in the date spinner earlier.
        PreferenceController.getInstance().setInt("date_filter", 10);
        activity = (OnePaneActivity) TestSupport.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void drawerOpensCustomersAndRowOpensDetails() {
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_customers, 0);
        Fragment list = shown(activity, "customersFragment");
        TextView count = list.getView().findViewById(R.id.customers_count);
        TestSupport.waitFor(() -> "14".contentEquals(count.getText()));
        System.out.println("COUNT=" + count.getText() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + " pending=" + ((com.tordabex.base2.FilterableListFragment) list).presenter.pendingRequests
               );
        assertTrue(TestSupport.waitFor(() -> "14".contentEquals(count.getText())));

        // Newest id first: Noah Lewis (14) has no orders, Mia Clark (13) has two.
        RecyclerView rows = list.getView().findViewById(R.id.main_view);
        View first = row(rows, 0);
        assertEquals("Noah Lewis", text(first, R.id.customer_name));
        assertEquals("noah.lewis@example.com", text(first, R.id.email));
        View second = row(rows, 1);
        assertEquals("Orders: 2", text(second, R.id.total_orders));

        second.findViewById(R.id.card_item_layout).performClick();
        Fragment details = shown(activity, "CustomerDetailsFrahment");
        TextView email = details.getView().findViewById(R.id.value_email);
        assertTrue(TestSupport.waitFor(() -> "mia.clark@example.com".contentEquals(email.getText())));
        assertEquals("13", text(details.getView(), R.id.title_id));
        assertEquals("Mia Clark", text(details.getView(), R.id.customer_name));
    }

    /** The fragment under the tag once it is shown with its view. */
    static Fragment shown(OnePaneActivity activity, String tag) {
        assertTrue(tag, TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null));
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Row at position, laid out on a tall screen as the list would show it. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
