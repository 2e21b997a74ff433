/*
 * Tests the home-screen widget through Robolectric's widget host: the configure screen that picks
 * a connection and period, the edit screen that filters order statuses and recolours, and a
 * refresh while the store is down. The shadow below applies partial widget updates to the placed
 * view, so tests can read counts straight from widget views. Expected numbers come from thisYear,
 * which reads the same JSON the connector serves and counts entries dated in the current year.
 * Each test places a widget with createWidget and waits with long timeouts for the provider's
 * asynchronous updates.
 */
package com.tordabex.app_widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.TestSupport;
import com.tordabex.app_widget.preferences.WidgetEditPreference;
import com.tordabex.connection.ConnectionConfig;
import com.tordabex.connection.dialogs.OrdersStatusesDialog;
import com.tordabex.widgets.StatusItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import connector.ConnectorServer;

/** The home-screen widget and its configure / edit screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.PartialUpdateWidgetManager.class)
public class WidgetTest {

    /** The host's widget manager, which also applies partial updates to the placed widget's view (on the main thread). */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdateWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Posting to the main looper keeps reapply on the main thread, even when the update
            // comes from a worker thread; the change appears at the next idle, which waitFor
            // supplies.
            new Handler(Looper.getMainLooper()).post(() ->
                    views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId)));
        }
    }

    /**
     * Position in the period spinner that the widget shows as "This year"; the counts from
     * thisYear assume this period.
     */
    private static final int THIS_YEAR = 6;

    private ConnectorServer server;
    private ConnectionConfig connection;
    private PartialUpdateWidgetManager widgets;
    private Context app;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        connection = TestSupport.addConnection(server.getPort());
        app = RuntimeEnvironment.getApplication();
        // Shadow.extract returns the shadow named in @Config, so the cast holds only while that
        // annotation names this class.
        widgets = (PartialUpdateWidgetManager) org.robolectric.shadow.api.Shadow.extract(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Orders (or customers) of store.json dated this year with one of the statuses (none given = all). */
    private static int thisYear(String list, String... statuses) throws Exception {
        // The path is relative to the working directory, so the tests must run where stubs/
        // resolves.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/connector/store.json")),
                "UTF-8")).getAsJsonObject();
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        List<String> wanted = Arrays.asList(statuses);
        int n = 0;
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject x = e.getAsJsonObject();
            // ago is in days: an entry with 1.5 dates from 1.5 × 1440 = 2160 minutes before now,
            // and only the year of that date counts.
            LocalDate d = now.minusMinutes((long) (x.get("ago").getAsDouble() * 1440)).toLocalDate();
            // An empty statuses list counts every status; otherwise the status must match exactly,
            // case included.
            if (d.getYear() == now.getYear() && (wanted.isEmpty() || wanted.contains(x.get("status").getAsString()))) {
                n++;
            }
        }
        return n;
    }

    private String widgetText(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void configuredWidgetShowsTheStoreStats() throws Exception {
        // createWidget places the widget with the provider and layout; its view can then be read
        // through getViewFor.
        int widgetId = widgets.createWidget(MobileAssistantWidget.class, R.layout.widget_layout);
        // The launcher opens the configure screen for the new widget.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetEditPreference.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetEditPreference screen = Robolectric.buildActivity(WidgetEditPreference.class, configure).setup().get();
        Spinner connections = screen.findViewById(R.id.spinnerConn);
        // The wait ends once the adapter holds more than one item.
        assertTrue(TestSupport.waitFor(() -> connections.getAdapter() != null && connections.getAdapter().getCount() > 1));
        int position = 0;
        // The connection is found by id, not position; if it is missing, the loop runs past the
        // adapter's items.
        while (!String.valueOf(connection.connectionId).equals(
                ((StatusItem) connections.getAdapter().getItem(position)).getId())) {
            position++;
        }
        assertEquals("Test store", connections.getAdapter().getItem(position).toString());

        connections.setSelection(position);
        ((Spinner) screen.findViewById(R.id.date_period)).setSelection(THIS_YEAR);
        // idle lets the spinners' selection listeners run before the add button's state is
        // checked.
        TestSupport.idle();
        Button add = screen.findViewById(R.id.add_widget);
        assertTrue(add.isEnabled());
        add.performClick();
        TestSupport.idle();

        // A configure screen must finish with RESULT_OK and the widget id, or the host does not
        // keep the widget.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        String orders = String.valueOf(thisYear("orders"));
        // The counts arrive after the screen closes; 10000 ms allows up to 40000 ms under
        // waitFor's factor of 4.
        assertTrue(TestSupport.waitFor(() -> orders.equals(widgetText(widgetId, R.id.count_orders)), 10000));
        assertEquals("Test store", widgetText(widgetId, R.id.config_name));
        assertEquals("This year", widgetText(widgetId, R.id.date_period));
        assertEquals(String.valueOf(thisYear("customers")), widgetText(widgetId, R.id.count_customers));
    }

    @Test
    public void editScreenFiltersStatusesPreviewsAndRecolours() throws Exception {
        int widgetId = widgets.createWidget(MobileAssistantWidget.class, R.layout.widget_layout);
        // Not configured yet: the widget says the store is not found.
        assertTrue(TestSupport.waitFor(() -> app.getString(R.string.no_find_connection_store)
                .equals(widgetText(widgetId, R.id.date_period))));
        // As the configure screen left it.
        app.getSharedPreferences("Widget_Prefs_" + widgetId, 0).edit()
                .putString("widget_conn_config", String.valueOf(connection.connectionId))
                .putString("widget_title", "Shop").putInt("widget_date_period", THIS_YEAR).commit();

        // The widget's settings button opens the edit screen through the provider.
        widgets.getViewFor(widgetId).findViewById(R.id.settingsWidgetImageButton).performClick();
        TestSupport.idle();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WidgetEditPreference.class.getName(), edit.getComponent().getClassName());
        // The provider's intent is used unchanged, so the edit screen gets whatever widget id the
        // provider put in it.
        WidgetEditPreference screen = Robolectric.buildActivity(WidgetEditPreference.class, edit).setup().get();
        TextView previewOrders = screen.findViewById(R.id.count_orders);
        String all = String.valueOf(thisYear("orders"));
        assertTrue(TestSupport.waitFor(() -> all.equals(previewOrders.getText().toString())));
        Button filter = screen.findViewById(R.id.btnFilterOrders);
        assertEquals(app.getString(R.string.wg_all), filter.getText().toString());

        // The status dialog (loaded from the connector) starts with all ticked; keep only "Pending" and "Complete".
        filter.performClick();
        TestSupport.idle();
        assertTrue(TestSupport.waitFor(() -> statusList(screen) != null && statusList(screen).getAdapter() != null));
        ListView list = statusList(screen);
        // All six statuses start ticked; clicking positions 1, 2, 4 and 5 unticks them and leaves
        // 0 and 3, which the button then names "Pending, Complete".
        assertEquals(6, list.getAdapter().getCount());
        for (int i : new int[]{1, 2, 4, 5}) {
            // performItemClick needs a row view, so getView builds one from the adapter.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        ((android.support.v7.app.AlertDialog) statusDialog(screen).getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Pending, Complete", filter.getText().toString());
        // The lower-case codes match the status field in the JSON, while the button shows their
        // labels.
        String filtered = String.valueOf(thisYear("orders", "pending", "complete"));
        assertTrue(TestSupport.waitFor(() -> filtered.equals(previewOrders.getText().toString())));

        // The colour picker hands back a half transparent blue.
        screen.a(0xFF336699, 0x80, 0);
        // Expected colour: RGB 0x336699 kept, alpha byte 0x80, giving 0x80336699.
        assertEquals(0x80336699, ((android.support.v7.widget.CardView) screen.findViewById(R.id.widget))
                .getCardBackgroundColor().getDefaultColor());

        // Saving pushes the filtered count, the title and the colour to the placed widget, whose
        // background is read back as a ColorDrawable.
        screen.findViewById(R.id.add_widget).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.waitFor(() -> filtered.equals(widgetText(widgetId, R.id.count_orders)), 10000));
        assertEquals("Shop", widgetText(widgetId, R.id.config_name));
        assertEquals(0x80336699, ((ColorDrawable) widgets.getViewFor(widgetId).findViewById(R.id.widget)
                .getBackground()).getColor());
    }

    private static OrdersStatusesDialog statusDialog(WidgetEditPreference screen) {
        return (OrdersStatusesDialog) screen.getSupportFragmentManager().findFragmentByTag("WidgetOrdersStatusesDialog");
    }

    private static ListView statusList(WidgetEditPreference screen) {
        OrdersStatusesDialog dialog = statusDialog(screen);
        return dialog == null || dialog.getDialog() == null ? null
                : (ListView) dialog.getDialog().findViewById(R.id.statuses_list);
    }

    /** When the store can't be reached, the widget keeps the last stats it got and shows why in red. */
    @Test
    public void unreachableStoreKeepsTheLastStats() throws Exception {
        int widgetId = widgets.createWidget(MobileAssistantWidget.class, R.layout.widget_layout);
        app.getSharedPreferences("Widget_Prefs_" + widgetId, 0).edit()
                .putString("widget_conn_config", String.valueOf(connection.connectionId))
                .putInt("widget_date_period", THIS_YEAR).commit();
        View refresh = widgets.getViewFor(widgetId).findViewById(R.id.updateWidgetImageButton);
        String orders = String.valueOf(thisYear("orders"));
        // The refresh button has no click listener until the provider's update reaches the view,
        // and performClick before then would do nothing.
        assertTrue(TestSupport.waitFor(() -> refresh.hasOnClickListeners()));
        refresh.performClick();
        assertTrue(TestSupport.waitFor(() -> orders.equals(widgetText(widgetId, R.id.count_orders)), 10000));

        // The null keeps tearDown from stopping the server twice.
        server.stop();
        server = null;
        // A fresh widget view (the home screen was rebuilt), refreshed while the store is down.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        // The rebuilt view no longer shows the loaded count, so a match afterwards can only come
        // from the provider restoring it.
        assertFalse(orders.equals(widgetText(widgetId, R.id.count_orders)));
        // An explicit broadcast to the provider with the refresh action and this widget id.
        app.sendBroadcast(new Intent(app, MobileAssistantWidget.class).setAction("refresh widget")
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        TextView period = widgets.getViewFor(widgetId).findViewById(R.id.date_period);
        int red = app.getResources().getColor(R.color.error_red_widget, null);
        // The text colour is waited on because it turns red only once the failed refresh has been
        // applied.
        assertTrue(TestSupport.waitFor(() -> period.getCurrentTextColor() == red, 10000));
        assertFalse(period.getText().toString().isEmpty() || period.getText().toString().equals("This year"));
        // The old count returns while the server is down, so it was kept from the earlier load;
        // the last-update text is blank.
        assertEquals(orders, widgetText(widgetId, R.id.count_orders));
        assertEquals("", widgetText(widgetId, R.id.last_update));
    }
}
