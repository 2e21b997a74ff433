/*
 * Hand-built FCM data messages go straight into the messaging service, and the tests inspect the
 * notifications posted, the intents they carry and the screens those intents open. A connector
 * started per test serves the store's data and one connection to it is stored first; notification
 * ids are the pushed object's id plus that connection's id. A tap is followed by building
 * MainActivity with the saved intent, reading the activity it starts and building that one, so
 * routing is checked without real taps.
 */
package com.tordabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.Magento.MobileAssistant.R;

import com.google.firebase.messaging.RemoteMessage;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.database.StoreDao;
import com.tordabex.notification.service.FirebaseCloudMessagingService;
import com.tordabex.util.ResponseParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

import connector.ConnectorServer;

/** An FCM message becomes a notification for its store; tapping it opens the list; open lists refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private ConnectorServer server;
    /**
     * The connection stored in setUp; its id is added to every notification id the tests look up.
     */
    private ConnectionConfig store;
    /**
     * Records each posted notification by tag and id.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        store = TestSupport.addConnection(server.getPort());
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the JSON the service reads: push type, the connector's store URL with a trailing
     * slash and this store's connection id; extra is pasted before the closing brace, so it must
     * be empty or begin with a comma.
     */
    private String push(String type, String extra) {
        return "{\"push_notif_type\":\"" + type + "\",\"store_url\":\"127.0.0.1:" + server.getPort() + "/\","
                + "\"app_connection_id\":\"" + store.connectionId + "\"" + extra + "}";
    }

    private void deliver(String message) {
        RemoteMessage remoteMessage = new RemoteMessage.Builder("app@fcm")
                .setData(Collections.singletonMap("message", message)).build();
        // A fresh service gets each message by a direct onMessageReceived call; idling afterwards
        // runs the work it posted to the main looper before any assertion.
        Robolectric.buildService(FirebaseCloudMessagingService.class).create().get().onMessageReceived(remoteMessage);
        TestSupport.idle();
    }

    @Test
    public void newOrderPushOpensTheOrderAndLaterPushesRefreshTheOpenList() {
        deliver(push("new_order", ",\"order_id\":\"100000036\",\"customer_name\":\"Ann Lee\",\"total\":\"$40\""));

        // Tag is the push type and id is the order id plus the connection id, e.g. connection 1
        // gives 100000037.
        Notification notification = notifications.getNotification("new_order", 100000036 + store.connectionId);
        assertNotNull("new order notification for the store", notification);
        assertTrue(shadowOf(notification).getContentTitle().toString().endsWith("(ID: 100000036)"));

        // The user taps it: MainActivity routes to the phone main screen, which opens the order over the orders list.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Building MainActivity with the saved intent runs its routing; the activity it starts is
        // only read from its shadow, then built in the next step.
        MainActivity router = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent main = shadowOf(router).getNextStartedActivity();
        assertEquals(OnePaneActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(100000036, main.getIntExtra("open_order_id", 0));

        // The controller is kept so the activity is destroyed at the end of the test.
        ActivityController<OnePaneActivity> controller = Robolectric.buildActivity(OnePaneActivity.class, main).setup();
        OnePaneActivity activity = controller.get();
        Fragment order = TestSupport.shown(activity, "OrderDetailsFragment");
        TextView status = order.getView().findViewById(R.id.value_status);
        assertTrue("order loaded", TestSupport.waitFor(() -> "On Hold".contentEquals(status.getText())));
        assertEquals("100000036", ((TextView) order.getView().findViewById(R.id.title_id)).getText().toString());
        // Back leaves the details for the list they were opened over; that list's arguments still
        // hold the order id.
        activity.onBackPressed();
        TestSupport.idle();
        Fragment orders = activity.getSupportFragmentManager().findFragmentByTag("ordersFragment");
        assertTrue(orders.isVisible());
        assertEquals(100000036, orders.getArguments().getInt("id"));
        // Opening from the notification has also made this store current.
        assertEquals(store.connectionId, MainApp.getInstance().getCurrentConnection().connectionId);

        // While the list is open, the order's status is changed on the store and the store pushes it: the row follows.
        RecyclerView list = orders.getView().findViewById(R.id.main_view);
        orders.getView().findViewById(R.id.spinner_date).performClick();
        TestSupport.idle();
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Opens the period dialog and picks its entry at position 10, a period whose orders
        // include 100000015.
        periods.performItemClick(periods.getAdapter().getView(10, null, periods), 10, 10);
        // Waits up to 10000 ms, as the rows load from the connector.
        assertTrue(TestSupport.waitFor(() -> rowStatus(list, "100000015") != null, 10000));
        assertEquals("Pending", rowStatus(list, "100000015"));
        // The status changes on the connector before the push, so any reload of the list reads the
        // new one.
        storeChangesStatus("100000015", "complete");
        deliver(push("order_changed", ",\"order_id\":\"100000015\",\"new_status\":\"Complete\",\"new_status_code\":\"complete\""));
        assertTrue(TestSupport.waitFor(() -> "Complete".equals(rowStatus(list, "100000015")), 10000));

        // A new-order push then reloads every order shown, not the changed one alone.
        deliver(push("new_order", ",\"order_id\":\"100000036\""));
        // Reaching 36 rows shows the whole list was reloaded, not one row patched.
        assertTrue("whole list", TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 36, 10000));
        controller.destroy();
    }

    @Test
    public void pushesTheOpenScreenCannotShowLeaveItStanding() throws Exception {
        // No status chosen: the orders list asks for none, and a new-order push leaves it empty.
        OnePaneActivity activity = (OnePaneActivity) TestSupport.startApp();
        // Set on the in-memory current connection before the orders section is opened, so the list
        // reads it on its first load.
        MainApp.getInstance().getCurrentConnection().orderStatuses = "-1";
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_orders, 0);
        TestSupport.idle();
        deliver(push("new_order", ",\"order_id\":\"999\""));
        Fragment orders = activity.getSupportFragmentManager().findFragmentByTag("ordersFragment");
        // No rows: the push added nothing to a list asking for no status, though its notification
        // is still posted, as the tap below needs it.
        assertEquals(0, ((RecyclerView) orders.getView().findViewById(R.id.main_view)).getAdapter().getItemCount());

        // Order 999 is not in the store: its screen opens empty.
        Intent tap = shadowOf(notifications.getNotification("new_order", 999 + store.connectionId).contentIntent).getSavedIntent();
        Intent main = shadowOf(Robolectric.buildActivity(MainActivity.class, tap).setup().get()).getNextStartedActivity();
        Fragment order = TestSupport.shown(Robolectric.buildActivity(OnePaneActivity.class, main).setup().get(), "OrderDetailsFragment");
        View empty = order.getView().findViewById(R.id.empty_view);
        assertTrue("nothing to show", TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void newCustomerPushOpensTheCustomerOnAPhone() {
        deliver(push("new_customer", ",\"customer_id\":\"13\",\"customer_name\":\"Mia Clark\""));
        Intent tap = shadowOf(notifications.getNotification("new_customer", 13 + store.connectionId).contentIntent).getSavedIntent();
        Intent main = shadowOf(Robolectric.buildActivity(MainActivity.class, tap).setup().get()).getNextStartedActivity();
        OnePaneActivity activity = Robolectric.buildActivity(OnePaneActivity.class, main).setup().get();
        // The tag is matched exactly as written, spelling included; it must equal the tag the app
        // gives the customer details fragment.
        Fragment customer = TestSupport.shown(activity, "CustomerDetailsFrahment");
        TextView email = customer.getView().findViewById(R.id.value_email);
        assertTrue("customer loaded", TestSupport.waitFor(() -> "mia.clark@example.com".contentEquals(email.getText())));
    }

    @Test
    public void eachStoreItsOwnPushesAsItsSettingsAllow() {
        ConnectionConfig other = TestSupport.addConnection("shop-b.example", "Shop B");
        ContentValues settings = new ContentValues();
        settings.put("push_new_customer", 0);
        settings.put("push_statuses", "processing|complete");
        // Only the first store changes: new-customer pushes off, and order-changed pushes limited
        // to the processing and complete codes; the second store keeps what addConnection stored.
        new StoreDao(MainApp.getInstance()).updateValues(settings, store.connectionId);
        // Start of a raw message for the second store; the caller appends the type and the rest.
        String shopB = "{\"store_url\":\"shop-b.example/\",\"push_notif_type\":";

        // The four messages below must post nothing: a new customer the store turned off, a change
        // to canceled, an unknown store URL and a message with no type.
        deliver(push("new_customer", ",\"customer_id\":\"7\""));
        deliver(push("order_changed", ",\"order_id\":\"5\",\"new_status\":\"Canceled\",\"new_status_code\":\"canceled\""));
        deliver(push("new_order", ",\"order_id\":\"6\"").replace("127.0.0.1", "unknown.example"));
        deliver("{\"store_url\":\"127.0.0.1:" + server.getPort() + "\",\"order_id\":\"8\"}");
        assertEquals("pushes the store's settings (or no store, no type) rule out", 0, notifications.size());

        deliver(push("order_changed", ",\"order_id\":\"5\",\"new_status\":\"Complete\",\"new_status_code\":\"complete\""));
        // A change without new_status_code still posts, as the check on order 9 requires.
        deliver(push("order_changed", ",\"order_id\":\"9\",\"new_status\":\"Shipped\""));
        // The second store's settings are untouched, so its new-customer push posts under its own
        // connection id.
        deliver(shopB + "\"new_customer\",\"customer_id\":\"7\",\"customer_name\":\"Bo\"}");
        assertEquals(3, notifications.size());
        assertNotNull(notifications.getNotification("order_changed", 5 + store.connectionId));
        assertNotNull(notifications.getNotification("order_changed", 9 + store.connectionId));

        Notification customer = notifications.getNotification("new_customer", 7 + other.connectionId);
        Intent tap = shadowOf(customer.contentIntent).getSavedIntent();
        // The tap carries the connection id; routing it makes that store current before the
        // customer opens.
        assertEquals(other.connectionId, tap.getIntExtra("open_connection_id", 0));
        MainActivity router = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent main = shadowOf(router).getNextStartedActivity();
        assertEquals("open_customersFragment", main.getAction());
        assertEquals(7, main.getIntExtra("open_customer_id", 0));
        assertEquals(other.connectionId, MainApp.getInstance().getCurrentConnection().connectionId);
    }

    /** The status text of the list row that shows the order id, as laid out on screen. */
    private static String rowStatus(RecyclerView list, String orderId) {
        // RecyclerView only creates rows for the space it is laid out in, so the list is measured
        // and laid out 1080 by 20000 px here to turn enough rows into children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView id = row.findViewById(R.id.id_order);
            TextView status = row.findViewById(R.id.ord_status);
            // Matched with contains, as the id view may show more than the bare number.
            if (id != null && status != null && id.getText().toString().contains(orderId)) {
                return status.getText().toString();
            }
        }
        return null;
    }

    /** The store's admin changes an order's status on the store itself (a call to the connector). */
    private void storeChangesStatus(String orderId, String status) {
        try {
            // The hash is the encrypted test password, URL-encoded since it may hold characters a
            // query cannot carry.
            URL url = new URL("http://127.0.0.1:" + server.getPort() + "/index.php/mobassistantconnector/index?mob=1"
                    + "&call_function=set_order_action&action=change_status&order_id=" + orderId + "&new_status=" + status
                    + "&hash=" + URLEncoder.encode(ResponseParser.encryptPassword(TestSupport.PASSWORD), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Any answer but 200 fails the test; the body is only closed, not read.
            assertEquals(200, connection.getResponseCode());
            connection.getInputStream().close();
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause and a network error fails the
            // test.
            throw new AssertionError(e);
        }
    }
}
