/*
 * Single-pane host activity that swaps fragments inside one container, addressing them by tag and
 * keeping fragmentStack as its own back history. showFragment reuses or creates the fragment for a
 * tag, hides every known tag in the same transaction, shows the target and pushes the tag; a
 * top-level list or dashboard tag first empties the stack and unlocks the drawer. onBackPressed
 * pops the stack and re-shows the new top through showFragment, and two presses at the root within
 * two seconds exit. The stack is saved in the instance state and restored on recreation.
 * handleEvent passes change events for the current connection to whichever fragments are present.
 */
package com.tordabex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.Magento.MobileAssistant.R;
import com.tordabex.abandoned_carts.list.CartListFragment;
import com.tordabex.customer.details.CustomerDetailsFragment;
import com.tordabex.customers.list.CustomersListFragment;
import com.tordabex.dashboard.DashboardFragment;
import com.tordabex.query.QueryOptions;
import com.tordabex.orders.detail.OrderDetailsFragment;
import com.tordabex.orders.list.OrdersFragment;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.products.barcode.BarcodeProductsFragment;
import com.tordabex.products.edit.combinationui.CombinationEditFragment;
import com.tordabex.products.edit.generate.GenerateCombinationsFragment;
import com.tordabex.products.edit.combinations.CombinationsFragment;
import com.tordabex.products.list.ProductListFragment;
import com.tordabex.util.AppHelper;

import java.util.ArrayList;

public class OnePaneActivity extends ParentActivity {
    /**
     * Time in milliseconds of the last back press at the root. It starts at 0, so the first press
     * (0 + 2000 < now) always shows the toast instead of exiting.
     */
    private long lastBackPressTime;
    public Toolbar toolbar;
    public PreferenceController preferences;
    FragmentManager fragmentManager;
    /**
     * Tags in display order, with the visible fragment last; showFragment clears it whenever a
     * top-level tag is shown.
     */
    public ArrayList<String> fragmentStack = new ArrayList<>();
    /**
     * Set from outside and consumed by the next showFragment call, which then resets it to false.
     */
    boolean pendingRefresh = false;

    /**
     * Events whose connectionId differs from the current connection's id are ignored. The
     * new_customer and new_order cases read the top of fragmentStack, so the stack must hold at
     * least one tag.
     */
    @Override
    void handleEvent(QueryOptions options) {
        if (options.connectionId != MainApp.getInstance().getCurrentConnection().getConnectionId()) {
            return;
        }
        switch (options.type) {
            // An order change reaches both the details screen and the orders list whenever either
            // exists, hidden or not.
            case "order_changed":
                if (getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment") != null) {
                    ((OrderDetailsFragment) getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment")).onActionResult(options);
                }
                if (getSupportFragmentManager().findFragmentByTag("ordersFragment") != null) {
                    ((OrdersFragment) getSupportFragmentManager().findFragmentByTag("ordersFragment")).setFilter(options);
                }
                break;
            case "new_customer":
                // A new customer is pushed into the list only while that list is the visible top;
                // otherwise nothing happens.
                if (fragmentStack.get(fragmentStack.size() - 1).equals("customersFragment")) {
                    ((CustomersListFragment)getSupportFragmentManager().findFragmentByTag("customersFragment")).addCustomer(options);
                }
                break;
            case "new_order":
                if (fragmentStack.get(fragmentStack.size() - 1).equals("ordersFragment")) {
                    ((OrdersFragment) getSupportFragmentManager().findFragmentByTag("ordersFragment")).setFilter(options);
                }
                break;
        }
    }

    /**
     * When the camera permission is missing, a rationale is shown through PermissionHelper when
     * the platform asks for one; otherwise the permission is requested with request code 105. With
     * the permission granted, the scanner starts directly.
     */
    @Override
    public void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                com.tordabex.util.PermissionHelper.showOrderPickupCameraPermission(this);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 105);
            }
        } else {
            com.tordabex.util.PermissionHelper.startOrderPickupScanner(this);
        }
    }

    public ActionBarDrawerToggle drawerToggle;

    /**
     * The drawer item listener is attached after the parent's binding has run.
     */
    @Override
    public void bindDrawer() {
        super.bindDrawer();
        drawerMenu.setNavigationItemSelectedListener(new DrawerItemListener(this));
    }


    /**
     * Example with the stack [ordersFragment, X]: X is hidden and popped, giving [ordersFragment].
     * showFragment("ordersFragment") then clears the stack and pushes the tag again, so the stack
     * is still one entry. With [ordersFragment, A, B]: B is popped, and showFragment(A) pushes A a
     * second time.
     */
    @Override
    public void onBackPressed() {
        if (fragmentStack.size() > 1) {
            int removeIndex = fragmentStack.size() - 1;
            fragmentManager.beginTransaction().hide(fragmentManager.findFragmentByTag(fragmentStack.get(removeIndex))).commit();
            fragmentStack.remove(removeIndex);

            showFragment(fragmentStack.get(fragmentStack.size() - 1), null);
            // This removes the duplicate that showFragment pushed for a non-top-level tag. After a
            // top-level tag the stack is already back to one entry, and nothing is removed.
            if (fragmentStack.size() > 1) {
                fragmentStack.remove(fragmentStack.size() - 1);
            }
        } else if (fragmentStack.size() == 1) {
            // A second press within 2000 ms exits; any other press only shows the hint and
            // restarts the two-second window.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                System.exit(0);
                finish();
                moveTaskToBack(true);
            } else {
                showToast(getResources().getString(R.string.press_to_exit));
                lastBackPressTime = System.currentTimeMillis();
            }

        }
        // Hides the soft keyboard on every back press, whichever branch ran.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    Runnable exitRunnable;

    /**
     * fragmentManager and drawerLayout must be set before showFragment runs, because it begins
     * transactions on the former and changes the lock mode of the latter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_pane);
        AppHelper.getInstance().applyLanguage();
        showInstallDialog();
        fragmentManager = getSupportFragmentManager();
        MainApp.getInstance().setTwoPane(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.my_drawer_layout);
        bindDrawer();
        preferences = PreferenceController.getInstance();
        checkConnectorVersion();

        drawerToggle = new NavigationDrawerToggle(this, this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);

        drawerToggle.setDrawerSlideAnimationEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);

        subscribeConnection();
        String action = null;
        Intent intent = getIntent();
        if (intent != null) {
            action = intent.getAction();
            // The action is cleared so that the same intent's action is not acted on again if the
            // activity reads it later.
            intent.setAction(null);
        }

        // On recreation only the tag list is restored, and the early return skips showing any
        // fragment here. onResume re-shows the root when the stack holds one tag.
        if (savedInstanceState != null) {
            fragmentStack = savedInstanceState.getStringArrayList("fragments");
            return;
        } else if (savedInstanceState == null) {
            if (action != null && action.equals("open_ordersFragment")) {
                fragmentStack = new ArrayList<>();
                Fragment orders = new OrdersFragment();
                Bundle args = new Bundle();
                // The id is passed on only when it is positive; 0, the default when the extra is
                // missing, means no order is opened.
                if (intent.hasExtra("open_order_id")) {
                    int id = intent.getIntExtra("open_order_id", 0);
                    if (id > 0) {
                        args.putInt("id", id);
                    }
                }
                orders.setArguments(args);
                showFragment("ordersFragment", orders);
                return;
            }
            if (action != null && action.equals("open_customersFragment")) {
                fragmentStack = new ArrayList<>();
                Fragment customers = new CustomersListFragment();
                Bundle args = new Bundle();
                if (intent.hasExtra("open_customer_id")) {
                    int id = intent.getIntExtra("open_customer_id", 0);
                    if (id > 0) {
                        args.putInt("id", id);
                    }
                }
                customers.setArguments(args);
                showFragment("customersFragment", customers);
                return;
            }
        }
        // Reached on a fresh start without a recognised action; the dashboard is shown only when
        // the container holds no fragment yet.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            showFragment("dashboardFragment", null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // For the detail-screen tags listed here, the toolbar button acts as back; for every other
        // tag, the drawer toggle handles the item.
        if (!ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("abandonedOrderDetailFragment") && !ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("abandonedProductDetailFragment") && !DASHBOARD_FRAGMENT_TAG.equals("productDetailsFragment") && !ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("productEditFragment") && !ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("OrderDetailsFragment") && !ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("order_products_list_pickup") && !ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("CustomerDetailsFrahment") && !ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("productsSearchedByBarcodeFragment") && !ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("ProductCombinationListFragment") && !ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("ProductCombinationEditFragment") && !ParentActivity.DASHBOARD_FRAGMENT_TAG.equals("GenerateNewProductCombinationsFragment")) {
            return drawerToggle.onOptionsItemSelected(item);
        } else {
            onBackPressed();
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When only the root is on the stack, it is shown again so that the hiding and the
        // language are reapplied. For a top-level root, showFragment clears the stack and pushes
        // the tag, so the size stays 1.
        if (fragmentStack.size() == 1) {
            showFragment(fragmentStack.get(0), null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The tag list is written before super saves the fragment state, so both are in the same
        // bundle.
        outState.putStringArrayList("fragments", fragmentStack);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns the fragment registered under the top tag of fragmentStack, so the stack must not be
     * empty.
     */
    public Fragment loadConnection() {
        return getSupportFragmentManager()
                .findFragmentByTag(fragmentStack.get(fragmentStack.size() - 1));
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }


    public void showFragment(String tag, Fragment fragment) { // Fragment hide, show, add methods
        AppHelper.getInstance().applyLanguage();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // These six tags are top-level screens: they reset the back history and unlock the drawer,
        // while every other tag locks the drawer closed.
        if (tag.equals("abandonedCartFragment") || tag.equals("productsFragment") || tag.equals("productsOrderedFragment") || tag.equals("customersFragment") || tag.equals("ordersFragment") || tag.equals("dashboardFragment")) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            fragmentStack.clear();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // onOptionsItemSelected reads this shared field to decide between drawer and back
        // behaviour.
        DASHBOARD_FRAGMENT_TAG = tag;
        if (fragment == null) {
            fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                switch (tag) {
                    case "dashboardFragment":
                        fragment = new DashboardFragment();
                        break;
                    case "abandonedCartFragment":
                        fragment = new CartListFragment();
                        break;
                    case "productsFragment":
                    case "productsOrderedFragment":
                        fragment = new ProductListFragment();
                        break;
                    case "ordersFragment":
                        fragment = new OrdersFragment();
                        break;
                    case "customersFragment":
                        fragment = new CustomersListFragment();
                        break;
                    case "GenerateNewProductCombinationsFragment":
                        fragment = new GenerateCombinationsFragment();
                        break;
                    case "ProductCombinationEditFragment":
                        fragment = new CombinationEditFragment();
                        break;
                    case "ProductCombinationListFragment":
                        fragment = new CombinationsFragment();
                        break;
                    case "CustomerDetailsFrahment":
                        fragment = new CustomerDetailsFragment();
                        break;
                    case "productsSearchedByBarcodeFragment":
                        fragment = new BarcodeProductsFragment();
                        break;
                    // Tags without a case must already exist in the fragment manager or be passed
                    // in as an argument; for example, "OrderDetailsFragment" is never created
                    // here.
                    default:
                        break;
                }
                // Only a newly created fragment is added; one found by tag is reused as it is.
                fragmentTransaction.add(R.id.fragment_container, fragment, tag);
            }

        } else {
            fragmentTransaction.add(R.id.fragment_container, fragment, tag);
        }
        // The refresh flag assumes that the target is a ProductListFragment, and it is cleared
        // after one use.
        if (pendingRefresh) {
            ((ProductListFragment) fragment).applyPendingRefresh(true);
            pendingRefresh = false;
        }
        pendingRefresh = false;
        // The tag is pushed after the optional clear, so a top-level screen becomes the only
        // entry.
        fragmentStack.add(ParentActivity.DASHBOARD_FRAGMENT_TAG);
        hideOtherFragments(fragmentManager, fragmentTransaction);
        // The show comes after all the hides in the same transaction, so the target stays visible
        // even though its own tag is also hidden.
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Only adds hide operations to the caller's transaction and does not commit. A fragment whose
     * tag is not listed here stays visible under the next screen, so any new tag must be added
     * here as well.
     */
    private void hideOtherFragments(FragmentManager fragmentManager, FragmentTransaction transaction) {
        if (fragmentManager.findFragmentByTag("dashboardFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("dashboardFragment"));
        }
        if (fragmentManager.findFragmentByTag("ordersFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("ordersFragment"));
        }
        if (fragmentManager.findFragmentByTag("productsFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("productsFragment"));
        }
        if (fragmentManager.findFragmentByTag("customersFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("customersFragment"));
        }
        if (fragmentManager.findFragmentByTag("abandonedCartFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("abandonedCartFragment"));
        }
        if (fragmentManager.findFragmentByTag("productsSearchedByBarcodeFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("productsSearchedByBarcodeFragment"));
        }
        if (fragmentManager.findFragmentByTag("abandonedDetailsFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("abandonedDetailsFragment"));
        }
        if (fragmentManager.findFragmentByTag("abandonedProductDetailFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("abandonedProductDetailFragment"));
        }
        if (fragmentManager.findFragmentByTag("productDetailsFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("productDetailsFragment"));
        }
        if (fragmentManager.findFragmentByTag("abandonedOrderDetailFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("abandonedOrderDetailFragment"));
        }
        if (fragmentManager.findFragmentByTag("productEditFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("productEditFragment"));
        }
        if (fragmentManager.findFragmentByTag("customersFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("customersFragment"));
        }
        if (fragmentManager.findFragmentByTag("CustomerDetailsFrahment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("CustomerDetailsFrahment"));
        }
        if (fragmentManager.findFragmentByTag("OrderDetailsFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("OrderDetailsFragment"));
        }
        if (fragmentManager.findFragmentByTag("order_products_list_pickup") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("order_products_list_pickup"));
        }
        if (fragmentManager.findFragmentByTag("ordersFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("ordersFragment"));
        }
        if (fragmentManager.findFragmentByTag("productsOrderedFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("productsOrderedFragment"));
        }
        if (fragmentManager.findFragmentByTag("ProductCombinationListFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("ProductCombinationListFragment"));
        }

        if (fragmentManager.findFragmentByTag("ProductCombinationEditFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("ProductCombinationEditFragment"));
        }
        if (fragmentManager.findFragmentByTag("GenerateNewProductCombinationsFragment") != null) {
            transaction.hide(fragmentManager.findFragmentByTag("GenerateNewProductCombinationsFragment"));
        }
    }
}
