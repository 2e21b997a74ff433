/*
 * Tests the product editor end to end against a local connector server, with the two product-edit
 * purchases turned on or off through the billing stub's test flag. Helpers walk the path a user
 * takes: the drawer opens the products list, a tap opens product 1's details, and the edit button
 * opens the editor, while the list's add button opens an empty editor. Without a purchase both
 * buttons end in a cancelled-operation toast. After a save, store() calls the server's HTTP
 * endpoint directly with hashed credentials and storeHas polls it, so the checks read what the
 * server holds rather than what the screen shows. tearDown clears both purchase flags.
 */
package com.tordabex.products.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.android.vending.billing.IInAppBillingService;
import com.tordabex.OnePaneActivity;
import com.tordabex.TestSupport;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.products.list.ProductListFragment;
import com.tordabex.util.ResponseParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import connector.ConnectorServer;

/** Product edit behind its purchase gate, reached from products list -> details -> edit button, or from the list's add button (a new product). */
@RunWith(RobolectricTestRunner.class)
public class ProductEditTest {
    /**
     * Started per test by setUp; store() builds its URLs from its port.
     */
    private ConnectorServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanInstall();
        server = TestSupport.startConnector();
        TestSupport.addConnection(server.getPort());
    }

    @After
    public void tearDown() {
        // Both flags are reset after every test, pass or fail, so the next test starts with
        // neither item owned.
        IInAppBillingService.Stub.setPurchasedForTest(BillingHelper.getFirstProductEditSku(), false);
        IInAppBillingService.Stub.setPurchasedForTest(BillingHelper.getSecondProductEditSku(), false);
        server.stop();
    }

    /** Product 1 of the stand-in's store (it has combinations). */
    private static final long PRODUCT_ID = 1;

    /** Calls the connector stand-in directly, as the store's own records. */
    private JSONObject store(String call) throws Exception {
        // Every call without an explicit id targets PRODUCT_ID.
        return store(call, PRODUCT_ID);
    }

    private JSONObject store(String call, long productId) throws Exception {
        // The hash is built from LOGIN joined to the encrypted PASSWORD, then URL-encoded so any
        // reserved characters survive in the query.
        String hash = ResponseParser.hashCredentials(TestSupport.LOGIN + ResponseParser.encryptPassword(TestSupport.PASSWORD));
        // product_id is sent with every call, whether or not the called function uses it.
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/index.php/mobassistantconnector/index?mob=1"
                + "&call_function=" + call + "&product_id=" + productId + "&hash=" + URLEncoder.encode(hash, "UTF-8"));
        // try-with-resources closes the stream; the whole body is read as UTF-8 and parsed as one
        // JSON object, so a reply that is not a JSON object throws.
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Polls store(call) for up to 8000 ms until check passes; an exception from the call or the
     * check is rethrown from the condition as an AssertionError instead of counting as false.
     */
    private boolean storeHas(String call, Predicate<JSONObject> check) {
        return TestSupport.waitFor(() -> {
            try {
                return check.test(store(call));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 8000);
    }

    /** Main screen -> drawer "Products" -> the products list, loaded. */
    private ProductListFragment openProductList(OnePaneActivity activity) {
        NavigationView drawer = activity.findViewById(R.id.drawer_menu);
        drawer.getMenu().performIdentifierAction(R.id.item_products, 0);
        ProductListFragment list = (ProductListFragment) TestSupport.shown(activity, "productsFragment");
        // Waits until the presenter's loaded products include product 1; null entries are skipped.
        assertTrue("products listed", TestSupport.waitFor(() -> list.getPresenter().getProducts().stream()
                .anyMatch(p -> p != null && p.getProduct_id() == PRODUCT_ID), 8000));
        return list;
    }

    /** The products list -> tap product 1 -> its details, loaded. */
    private OnePaneActivity openProductDetails() throws Exception {
        OnePaneActivity activity = (OnePaneActivity) TestSupport.startApp();
        ProductListFragment list = openProductList(activity);
        // The index found in the presenter's list is used as the adapter position below;
        // openProductList has already waited for product 1, so the loop finds it before get() runs
        // past the end.
        int row = 0;
        while (list.getPresenter().getProducts().get(row).getProduct_id() != PRODUCT_ID) {
            row++;
        }
        TestSupport.row(list.getView().findViewById(R.id.main_view), row).performClick();
        Fragment details = TestSupport.shown(activity, "productDetailsFragment");
        TextView name = details.getView().findViewById(R.id.product_name);
        // Details count as loaded once the product name text is non-empty.
        assertTrue("details loaded", TestSupport.waitFor(() -> name.getText().length() > 0, 8000));
        return activity;
    }

    /** Details -> edit button with the product-edit item owned (set by the test) -> the editor, loaded. */
    private Fragment openEditor(OnePaneActivity activity) {
        // The edit button goes through the purchase check, so the editor appears only when a test
        // has set a product-edit flag first.
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("productDetailsFragment");
        details.getView().findViewById(R.id.action_edit).performClick();
        TestSupport.idle();
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("productEditFragment");
        assertNotNull("editor opened", editor);
        TextView name = editor.getView().findViewById(R.id.productName);
        // The editor counts as loaded once its name field is filled from the store.
        assertTrue("product loaded into the editor", TestSupport.waitFor(() -> name.getText().length() > 0, 8000));
        return editor;
    }

    @Test
    public void unpaidEditButtonStartsPurchaseInsteadOfEditor() throws Exception {
        // With neither item owned, the edit button ends in the cancelled-operation toast and no
        // editor; the wait's result is left unchecked because the toast-text assertion below
        // covers it.
        OnePaneActivity activity = openProductDetails();
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("productDetailsFragment");
        details.getView().findViewById(R.id.action_edit).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);
        assertEquals(activity.getString(R.string.error_operation_is_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("productEditFragment"));
    }

    @Test
    public void unpaidAddButtonEndsInCancelledPurchase() throws Exception {
        OnePaneActivity activity = (OnePaneActivity) TestSupport.startApp();
        // The add button follows the same purchase check as edit and ends the same way when
        // nothing is owned.
        openProductList(activity).getView().findViewById(R.id.addProductButton).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);
        assertEquals(activity.getString(R.string.error_operation_is_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("productEditFragment"));
    }

    @Test
    public void purchasedAddButtonOpensNewProductAndSaveReachesStoreAndList() throws Exception {
        // Only the first SKU is owned, which is enough for adding a product.
        IInAppBillingService.Stub.setPurchasedForTest(BillingHelper.getFirstProductEditSku(), true);
        OnePaneActivity activity = (OnePaneActivity) TestSupport.startApp();
        ProductListFragment list = openProductList(activity);
        list.getView().findViewById(R.id.addProductButton).performClick();
        TestSupport.idle();
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("productEditFragment");
        assertNotNull("editor opened", editor);
        android.widget.Spinner languages = editor.getView().findViewById(R.id.languages_spinner);
        // The languages spinner gets its adapter once the new product's data has arrived, so that
        // serves as the load signal; the empty name field marks a new product.
        assertTrue("new product's data loaded", TestSupport.waitFor(() -> languages.getAdapter() != null, 8000));
        TextView name = editor.getView().findViewById(R.id.productName);
        assertEquals("a new product", "", name.getText().toString());
        name.setText("Garden chair");
        ((TextView) editor.getView().findViewById(R.id.price)).setText("33.40");
        Toolbar toolbar = editor.getView().findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the save item was found and handled; the
        // save then asks for confirmation, and the operation-completed toast signals success.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("saved", TestSupport.waitFor(() -> activity.getString(R.string.msg_operation_completed)
                .equals(ShadowToast.getTextOfLatestToast()), 8000));

        // Back returns to the list, and refresh reloads it from the store, where the new product
        // must now appear.
        activity.onBackPressed();
        Toolbar listBar = list.getView().findViewById(R.id.toolbar);
        assertTrue(listBar.getMenu().performIdentifierAction(R.id.action_refresh, 0));
        assertTrue("the list shows the new product", TestSupport.waitFor(() -> list.getPresenter().getProducts().stream()
                .anyMatch(p -> p != null && "Garden chair".equals(p.getProduct_name())), 8000));
        // The new product's id is found by name and read back from the store: the name under key
        // "1" and price_tax_excluded "33.40" exactly as typed.
        long id = list.getPresenter().getProducts().stream().filter(p -> p != null && "Garden chair".equals(p.getProduct_name()))
                .findFirst().get().getProduct_id();
        JSONObject stored = store("get_product_to_edit", id).getJSONObject("product");
        assertEquals("Garden chair", stored.getJSONObject("name").getString("1"));
        assertEquals("33.40", stored.getString("price_tax_excluded"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land-mdpi")
    public void purchasedAddButtonOpensNewProductBesideTheListOnATablet() throws Exception {
        // On this wide landscape screen the products list is opened through md_products rather
        // than the drawer, and the add screen is found under the productAddFragment tag.
        IInAppBillingService.Stub.setPurchasedForTest(BillingHelper.getFirstProductEditSku(), true);
        android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) TestSupport.startApp();
        activity.findViewById(R.id.md_products).performClick();
        TestSupport.shown(activity, "productsFragment").getView().findViewById(R.id.addProductButton).performClick();
        Fragment editor = TestSupport.shown(activity, "productAddFragment");
        android.widget.Spinner languages = editor.getView().findViewById(R.id.languages_spinner);
        assertTrue("new product's data loaded", TestSupport.waitFor(() -> languages.getAdapter() != null, 8000));
    }

    @Test
    public void purchasedEditButtonOpensEditorAndSaveReachesStore() throws Exception {
        // Only the first SKU is owned; the editor must show the stored name under key "1" and the
        // stored out-of-stock choice at spinner position 1.
        IInAppBillingService.Stub.setPurchasedForTest(BillingHelper.getFirstProductEditSku(), true);
        OnePaneActivity activity = openProductDetails();
        Fragment editor = openEditor(activity);
        TextView name = editor.getView().findViewById(R.id.productName);
        assertEquals(store("get_product_to_edit").getJSONObject("product").getJSONObject("name").getString("1"),
                name.getText().toString());
        Spinner behaviour = editor.getView().findViewById(R.id.behaviorWhenOutOfStock);
        assertEquals("stored out-of-stock behaviour shown", 1, behaviour.getSelectedItemPosition());

        // Add an image: the add button -> "choose from library" -> the gallery returns a picture.
        int images = store("get_product_to_edit").getJSONArray("images").length();
        // The store's image count and the shown count are taken before the change, so later checks
        // can expect exactly one more of each.
        ViewGroup shown = editor.getView().findViewById(R.id.images_list);
        int shownBefore = shown.getChildCount();
        // Storage permission is granted before the add button, so choosing an image can go ahead
        // without a prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        editor.getView().findViewById(R.id.imageAdd).performClick();
        TestSupport.idle();
        // The add button's choices show in a popup; findList digs its ListView out of the popup
        // content, and the loop clicks choose_from_library by item id rather than by position.
        ListView menu = findList(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.choose_from_library) {
                menu.performItemClick(null, i, i);
            }
        }
        TestSupport.idle();
        // The reply answers the exact intent the editor started, with a file URI to the small PNG
        // from picture().
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertTrue("picked image shown", TestSupport.waitFor(() -> shown.getChildCount() > shownBefore));

        // The product must already carry a specific_price array; its length is the index the new
        // price will take.
        int prices = store("get_product_to_edit").getJSONObject("product").optJSONArray("specific_price").length();
        addDiscount(editor);

        ((TextView) editor.getView().findViewById(R.id.price)).setText("21.50");
        // Position 2 must reach the store as available_for_order "2"; idle lets pending work from
        // the selection run before saving.
        behaviour.setSelection(2);
        TestSupport.idle();
        Toolbar toolbar = editor.getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
        // All stores of a multistore shop: the save asks first; the user confirms.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The price is polled because the save lands after the click returns; once it is there,
        // the other fields are read at once.
        assertTrue("saved price reaches the store", storeHas("get_product_to_edit",
                r -> r.optJSONObject("product").optString("price_tax_excluded").equals("21.50")));
        assertEquals("chosen behaviour reaches the store", "2",
                store("get_product_to_edit").getJSONObject("product").getString("available_for_order"));
        JSONArray specificPrices = store("get_product_to_edit").getJSONObject("product").getJSONArray("specific_price");
        // The new specific price is appended, so it sits at index prices, the old length; with no
        // customer chosen its id_customer is "0".
        assertEquals("specific price reaches the store", prices + 1, specificPrices.length());
        assertEquals("no customer chosen: for all customers", "0", specificPrices.getJSONObject(prices).getString("id_customer"));
        // The image upload is polled on its own, since it may finish later than the field save.
        assertTrue("uploaded image reaches the store", storeHas("get_product_to_edit",
                r -> r.optJSONArray("images").length() == images + 1));
        MyBaseEditFragment form = (MyBaseEditFragment) editor;
        // finishedView is read straight from MyBaseEditFragment and must become visible once the
        // upload ends.
        assertTrue("upload shown as finished", TestSupport.waitFor(() -> form.finishedView.getVisibility() == View.VISIBLE));
    }

    /** A specific price: "add" -> 5 off, initial price kept, no customer chosen -> save in the dialog. */
    private static void addDiscount(Fragment editor) {
        editor.getView().findViewById(R.id.addSpecific).performClick();
        TestSupport.idle();
        // The specific-price dialog is a framework AlertDialog, unlike the support AlertDialog of
        // the save prompt, so the casts differ.
        android.app.AlertDialog priceDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) priceDialog.findViewById(R.id.discount)).setText("5");
        ((CompoundButton) priceDialog.findViewById(R.id.checkBoxLeaveInitialPrice)).setChecked(true);
        // The dialog closing after its positive button shows the discount and the kept initial
        // price were accepted.
        priceDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse("price dialog closed", priceDialog.isShowing());
    }

    private static File picture() throws IOException {
        // An 8x8 RGB image, black by default, written as PNG to a temp file that is deleted when
        // the JVM exits; ImageIO works here because the tests run on the JVM.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Depth-first search: returns the view itself if it is a ListView, else the first ListView
     * among its children in child order, else null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void combinationsListQuantityEditAndGenerateReachStore() throws Exception {
        // Only the second SKU is owned here; it alone must be enough to reach and edit the
        // combinations.
        IInAppBillingService.Stub.setPurchasedForTest(BillingHelper.getSecondProductEditSku(), true);
        OnePaneActivity activity = openProductDetails();
        Fragment editor = openEditor(activity);
        editor.getView().findViewById(R.id.btnOpenCombinations).performClick();
        TestSupport.idle();
        Fragment combinations = activity.getSupportFragmentManager().findFragmentByTag("ProductCombinationListFragment");
        assertNotNull("combinations opened", combinations);
        RecyclerView rows = combinations.getView().findViewById(R.id.main_view);
        // The expected count comes from the store; the list is ready when the adapter holds that
        // many rows and row 0 has a bound view holder.
        int count = store("get_product_combinations").getJSONArray("combinations").length();
        assertTrue("combinations listed", TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == count
                && rows.findViewHolderForAdapterPosition(0) != null, 8000));
        // The header must show the combinations_count string formatted with the count as text.
        assertEquals(activity.getString(R.string.combinations_count, String.valueOf(count)),
                ((TextView) combinations.getView().findViewById(R.id.combinationsCount)).getText().toString());

        ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.combinationQuantityEditText)).setText("77");
        // Row 0's quantity, set to 77 just above, is saved from the toolbar; the store's first
        // combination must then report 77, so the list's order has to match the store's.
        Toolbar toolbar = combinations.getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_save, 0));
        assertTrue("saved quantity reaches the store", storeHas("get_product_combinations",
                r -> r.optJSONArray("combinations").optJSONObject(0).optInt("quantity") == 77));

        // Generate: the add button; the values the product uses come ticked; untick Size "XL" -> generate.
        combinations.getView().findViewById(R.id.floatingBtnCreateProductCombination).performClick();
        TestSupport.idle();
        Fragment generate = activity.getSupportFragmentManager().findFragmentByTag("GenerateNewProductCombinationsFragment");
        assertNotNull("generate screen opened", generate);
        RecyclerView attributes = generate.getView().findViewById(R.id.main_view);
        assertTrue("attributes listed", TestSupport.waitFor(() -> attributes.getAdapter().getItemCount() > 0, 8000));
        // tapRow scrolls through the whole adapter, so the Size group row and then its XL value
        // row are found wherever they sit.
        tapRow(attributes, R.id.groupNameTextView, "Size", R.id.attributeGroupItem);
        tapRow(attributes, R.id.attributeValueTextView, "XL", R.id.attributeValueViewItem);
        Toolbar generateBar = generate.getView().findViewById(R.id.toolbar);
        assertTrue(generateBar.getMenu().performIdentifierAction(R.id.generateCombinations, 0));
        // Generation is checked by one expected new name, and by XL still appearing in exactly one
        // combination name, so no new XL combination was made.
        assertTrue("generated combinations reach the store", storeHas("get_product_combinations",
                r -> names(r).contains("Size - S, Color - White")));
        assertEquals("no new XL combination", 1, names(store("get_product_combinations")).stream()
                .filter(n -> n.contains("XL")).count());

        // The generator opened again, then the dashboard from the drawer: the generator leaves the screen.
        combinations.getView().findViewById(R.id.floatingBtnCreateProductCombination).performClick();
        TestSupport.idle();
        Fragment again = activity.getSupportFragmentManager().findFragmentByTag("GenerateNewProductCombinationsFragment");
        assertTrue(again.isVisible());
        activity.drawerMenu.getMenu().performIdentifierAction(R.id.item_dashboard, 0);
        TestSupport.idle();
        assertFalse(again.isVisible());
    }

    private static List<String> names(JSONObject reply) {
        // Collects each row's combination_name in order; a reply without a combinations array
        // throws at rows.length().
        List<String> names = new ArrayList<>();
        JSONArray rows = reply.optJSONArray("combinations");
        for (int i = 0; i < rows.length(); i++) {
            names.add(rows.optJSONObject(i).optString("combination_name"));
        }
        return names;
    }

    /** Scrolls to the row whose text view shows the text and taps the row's clickable view. */
    private static void tapRow(RecyclerView list, int textId, String text, int clickId) {
        // Each position is scrolled to and idled so its holder is bound; positions whose holder is
        // still null are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            TestSupport.idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView label = holder == null ? null : holder.itemView.findViewById(textId);
            if (label != null && text.equals(label.getText().toString())) {
                // The click target is the row itself when the row's own id is clickId, otherwise
                // its child with that id.
                View target = holder.itemView.getId() == clickId ? holder.itemView : holder.itemView.findViewById(clickId);
                target.performClick();
                TestSupport.idle();
                return;
            }
        }
        // Fails the test, naming the text, when no row shows it.
        throw new AssertionError(text + " not listed");
    }
}
