package com.tordabex.products.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.android.vending.billing.IInAppBillingService;
import com.tordabex.MainActivity;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.products.list.ProductListFragment;
import com.tordabex.util.ResponseParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import connector.ConnectorServer;

/** Job 10: product edit behind its purchase gate, reached from products list -> details -> edit button. */
@RunWith(RobolectricTestRunner.class)
public class ProductEditTest {
    private ConnectorServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
    }

    @After
    public void tearDown() {
        IInAppBillingService.Stub.setPurchasedForTest(BillingHelper.getFirstProductEditSku(), false);
        server.stop();
    }

    private long productId;

    /** What the store holds now, read straight from the connector stand-in. */
    private JSONObject storedProduct() throws Exception {
        String hash = ResponseParser.hashCredentials(TestSupport.LOGIN + ResponseParser.encryptPassword(TestSupport.PASSWORD));
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/index.php/mobassistantconnector/index?mob=1"
                + "&call_function=get_product_to_edit&product_id=" + productId + "&hash=" + URLEncoder.encode(hash, "UTF-8"));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("product");
        }
    }

    private OnePaneActivity openProductDetails() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        OnePaneActivity activity = Robolectric.buildActivity(OnePaneActivity.class, next).setup().get();
        TestSupport.idle();
        NavigationView drawer = activity.findViewById(R.id.drawer_menu);
        drawer.getMenu().performIdentifierAction(R.id.item_products, 0);
        TestSupport.idle();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("productsFragment");
        assertNotNull(list);
        RecyclerView rows = list.getView().findViewById(R.id.main_view);
        assertTrue("products listed", TestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 0
                && rows.findViewHolderForAdapterPosition(0) != null, 8000));
        productId = ((ProductListFragment) list).getPresenter().getProducts().get(0).getProduct_id();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestSupport.idle();
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("productDetailsFragment");
        assertNotNull(details);
        TextView name = details.getView().findViewById(R.id.product_name);
        assertTrue("details loaded", TestSupport.waitFor(() -> name.getText().length() > 0, 8000));
        return activity;
    }

    @Test
    public void unpaidEditButtonStartsPurchaseInsteadOfEditor() {
        OnePaneActivity activity = openProductDetails();
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("productDetailsFragment");
        details.getView().findViewById(R.id.action_edit).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);
        assertEquals(activity.getString(R.string.error_operation_is_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("productEditFragment"));
    }

    @Test
    public void purchasedEditButtonOpensEditorAndSaveReachesStore() throws Exception {
        IInAppBillingService.Stub.setPurchasedForTest(BillingHelper.getFirstProductEditSku(), true);
        OnePaneActivity activity = openProductDetails();
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("productDetailsFragment");
        details.getView().findViewById(R.id.action_edit).performClick();
        TestSupport.idle();
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("productEditFragment");
        assertNotNull(editor);
        TextView name = editor.getView().findViewById(R.id.productName);
        assertTrue("product loaded into the editor", TestSupport.waitFor(() -> name.getText().length() > 0, 8000));
        assertEquals(storedProduct().getJSONObject("name").getString("1"), name.getText().toString());

        ((TextView) editor.getView().findViewById(R.id.price)).setText("21.50");
        Toolbar toolbar = editor.getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
        assertTrue("saved price reaches the store", TestSupport.waitFor(() -> {
            try {
                return storedProduct().getString("price_tax_excluded").equals("21.50");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 8000));
    }
}
