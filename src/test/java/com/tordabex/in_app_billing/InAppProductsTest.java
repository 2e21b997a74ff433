/*
 * Walks from the main screen into the settings screen's in-app products page, where four products
 * are listed. It then checks what happens when a product is tapped. The billing service answers
 * from a per-SKU purchased flag that tests set through
 * IInAppBillingService.Stub.setPurchasedForTest. tearDown clears that flag for the no-ads SKU, so
 * an owned state set in one test cannot carry into the next. No connector server is started; setUp
 * only resets the install. Helpers find the products list and a product's row by SKU, and tap that
 * row.
 */
package com.tordabex.in_app_billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.PreferenceActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.android.vending.billing.IInAppBillingService;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.preferences.PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Settings -> in-app products; the billing stand-in answers unpaid unless a test sets a purchase. */
@RunWith(RobolectricTestRunner.class)
public class InAppProductsTest {

    @After
    public void tearDown() {
        // The flag is reset whatever the test set, so the next test again starts with the product
        // unpaid.
        IInAppBillingService.Stub.setPurchasedForTest(ProductEditPresenter.getNoAdsSku(), false);
    }

    /** Main screen -> drawer "settings" -> header "in-app products"; waits for the product list. */
    private PreferencesActivity openInAppProducts() throws Exception {
        OnePaneActivity main = (OnePaneActivity) TestSupport.startApp();
        main.findViewById(R.id.preference_menu_item).performClick();
        // TestSupport.start launches the intent the main activity just started, giving the
        // settings screen as a live activity.
        PreferencesActivity screen = (PreferencesActivity) TestSupport.start(shadowOf(main).getNextStartedActivity());
        ListView headerList = screen.getListView();
        String title = screen.getString(R.string.pref_in_app_products);
        // Every header whose title matches overwrites position, so the last match wins. The value
        // stays -1 when no header matches.
        int position = -1;
        for (int i = 0; i < headerList.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headerList.getAdapter().getItem(i);
            if (title.equals(String.valueOf(header.getTitle(screen.getResources())))) {
                position = i;
            }
        }
        // The header's fragment opens in the same screen.
        headerList.performItemClick(null, position, position);
        // The test waits until the fragment exists and its list holds all four products, since
        // they load asynchronously.
        assertTrue("products listed", TestSupport.waitFor(() -> screen.getInAppFragment() != null
                && productList(screen).getCount() == 4));
        return screen;
    }

    private static ListView productList(PreferencesActivity screen) {
        // android.R.id.list is the list id a ListFragment's own layout uses.
        return screen.getInAppFragment().getView().findViewById(android.R.id.list);
    }

    private int rowOf(ListView products, String sku) {
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            // Compares each row's product id from its SkuItem details and returns the first match.
            // An unlisted SKU fails with a message naming it.
            if (((SkuItem) products.getAdapter().getItem(i)).getDetails().getProductId().equals(sku)) {
                return i;
            }
        }
        throw new AssertionError(sku + " not listed");
    }

    private void tapProduct(PreferencesActivity screen, String sku) throws Exception {
        ListView products = productList(screen);
        int row = rowOf(products, sku);
        products.performItemClick(null, row, row);
        // Idling lets the tap's follow-up work, such as a permission request or a toast, happen
        // before the caller checks.
        TestSupport.idle();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
    }

    @Test
    public void unpaidRemoveAdsPurchaseAsksForAccountsThenEndsUnpaid() throws Exception {
        PreferencesActivity screen = openInAppProducts();
        tapProduct(screen, ProductEditPresenter.getNoAdsSku());
        // The purchase waits for the accounts permission; the user allows it.
        assertEquals(104, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Robolectric doesn't deliver the answer by itself, so the callback is called directly
        // with the permission granted.
        screen.onRequestPermissionsResult(104, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The wait's result isn't asserted. The toast text on the next line is the real check.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);

        assertEquals(screen.getString(R.string.error_operation_is_canceled), ShadowToast.getTextOfLatestToast());
        // Both the stored preference and MainApp's in-memory state must still report ads as
        // enabled.
        assertFalse(new PreferenceController(screen).getBoolean("disabled_ads"));
        assertFalse(MainApp.getInstance().isAdsDisabled());
    }

    @Test
    public void ownedProductIsMarkedAndNotSoldAgain() throws Exception {
        // The purchase is set before the screen opens, so the product list is built with the
        // no-ads SKU already owned.
        IInAppBillingService.Stub.setPurchasedForTest(ProductEditPresenter.getNoAdsSku(), true);
        PreferencesActivity screen = openInAppProducts();
        ListView products = productList(screen);
        int accent = ContextCompat.getColor(screen, R.color.button_layout);
        // Each row view is built straight from the adapter, so the check doesn't depend on which
        // rows are on screen.
        View owned = products.getAdapter().getView(rowOf(products, ProductEditPresenter.getNoAdsSku()), null, products);
        View notOwned = products.getAdapter().getView(rowOf(products, ProductEditPresenter.getEditProductSku()), null, products);
        assertEquals(accent, ((TextView) owned.findViewById(R.id.sku_title)).getCurrentTextColor());
        // Only the owned product's title takes the accent color.
        assertNotEquals(accent, ((TextView) notOwned.findViewById(R.id.sku_title)).getCurrentTextColor());

        // Granted in advance, so the tap goes past the permission step without a request to
        // answer.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        tapProduct(screen, ProductEditPresenter.getNoAdsSku());

        assertEquals(screen.getString(R.string.error_item_already_owned), ShadowToast.getTextOfLatestToast());
        assertFalse(new PreferenceController(screen).getBoolean("disabled_ads"));
    }
}
