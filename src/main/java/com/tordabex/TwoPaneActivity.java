/*
 * Runs a tablet layout of up to five side-by-side panes, where two neighbouring panes are visible
 * at a time. showAccountError puts a section's top-level list into pane one. openFragment adds,
 * reuses or replaces a detail fragment in panes two to five, tagged with currentFragmentTag.
 * changeLevel slides the visible pair with animatePanes, and moving back also removes the detail
 * fragment on top. The methods share currentLevel, currentSection, currentFragmentTag and the
 * inherited DASHBOARD_FRAGMENT_TAG. onCreate must bind the views before any section is shown, and
 * it ends by showing the section named by the launching intent. Back presses step down one level
 * at a time, then return to the dashboard, then exit on a double press.
 */
package com.tordabex;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.abandoned_carts.details.CartDetailsFragment;
import com.tordabex.abandoned_carts.list.CartListFragment;
import com.tordabex.base.BaseFragment;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.customer.details.CustomerDetailsFragment;
import com.tordabex.customers.list.CustomerModel;
import com.tordabex.customers.list.CustomersListFragment;
import com.tordabex.dashboard.DashboardFragment;
import com.tordabex.query.QueryOptions;
import com.tordabex.util.AppHelper;
import com.tordabex.orders.OrderModel;
import com.tordabex.orders.detail.OrderDetailsFragment;
import com.tordabex.orders.list.OrdersFragment;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.products.barcode.BarcodeProductsFragment;
import com.tordabex.products.details.ProductDetailsFragment;
import com.tordabex.products.list.ProductListFragment;
import com.tordabex.products.edit.combinationui.CombinationEditFragment;
import com.tordabex.products.edit.generate.GenerateCombinationsFragment;
import com.tordabex.products.edit.combinations.CombinationsFragment;
import com.tordabex.products.edit.presta.ProductEditFragmentPresta;
import com.tordabex.widgets.CrossFadeSlidingPaneLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * drawerMenu, context, showToast, setLoading, isLoading and DASHBOARD_FRAGMENT_TAG are not
 * declared in this class and come from ParentActivity or its ancestors.
 */
public class TwoPaneActivity extends ParentActivity {
    // visible pane pair: 1 = dashboard only, 12 = panes one and two, 23, 34, 45 likewise
    public int currentLevel = 1;
    /**
     * Holds -1 until a section is shown. showAccountError then stores the section number it was
     * given (0 to 6), where 5 and 6 are product views that share the products tab; handleEvent
     * also tests for the value 11.
     */
    public int currentSection = -1;
    /**
     * The products view shown last: 3 the products list, 6 the barcode search results.
     */
    private int lastProductsSection = 3;
    /**
     * Tag of the detail fragment opened last. changeLevel rewinds it to the fragment that is on
     * top again after a back step, so that the next back step removes the right fragment.
     */
    public String currentFragmentTag = "";

    /**
     * Only steps between neighbouring pairs (12, 23, 34, 45) are handled; any other pair of
     * current and target level is ignored and changes nothing. Forward steps only animate.
     * Backward steps also remove the fragment tagged currentFragmentTag and rewind the tag.
     * Example: at 34 with ProductCombinationListFragment, changeLevel(23) removes that list and
     * sets the tag to product_edit.
     */
    public void changeLevel(int toLevel) {
        String newTitle = null;

        // Leaving level 12 swaps the navigation icon to a back arrow; the step from 23 back to 12
        // restores the menu icon.
        if (currentLevel == 12 && toLevel == 23) {
            animatePanes(paneOne, paneTwo, false);
            currentLevel = 23;
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
            }
        } else if (currentLevel == 23 && toLevel == 34) {
            animatePanes(paneTwo, paneThree, false);
            currentLevel = 34;
        } else if (currentLevel == 34 && toLevel == 45) {
            animatePanes(paneThree, paneFour, false);
            currentLevel = 45;
        } else if (currentLevel == 45 && toLevel == 34) {
            animatePanes(paneThree, paneFour, true);
            currentLevel = 34;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The cast requires the tagged fragment to be a BaseFragment. commitAllowingStateLoss
            // lets the removal go through even after the activity has saved its state, and nothing
            // is committed once the activity is finishing.
            BaseFragment detailsFragment = (BaseFragment) fm.findFragmentByTag(currentFragmentTag);
            if (detailsFragment != null  && !isFinishing()) {
                ft.remove(detailsFragment);
                ft.commitAllowingStateLoss();
            }
            // The combination editor and the generator sit at level 45 over the combination list
            // in pane four, so the tag falls back to that list.
            if (currentFragmentTag.equals("GenerateNewProductCombinationsFragment") || currentFragmentTag.equals("ProductCombinationEditFragment")) {
                currentFragmentTag = "ProductCombinationListFragment";
            }
        } else if (currentLevel == 34 && toLevel == 23) {
            animatePanes(paneTwo, paneThree, true);
            currentLevel = 23;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            BaseFragment detailsFragment = (BaseFragment) fm.findFragmentByTag(currentFragmentTag);
            if (detailsFragment != null  && !isFinishing()) {
                ft.remove(detailsFragment);
                ft.commitAllowingStateLoss();
            }
            // In the customers section, pane two holds the customer's order (CustomerOrderDetails)
            // after this step, so the tag and title return to it.
            if (currentSection == 2) {
                currentFragmentTag = "CustomerOrderDetails";
                newTitle = getResources().getString(R.string.title_customer_details);
            }
            if (currentFragmentTag.equals("ProductCombinationListFragment")) {
                currentFragmentTag = "product_edit";
            }
        } else if (currentLevel == 23 && toLevel == 12) {
            animatePanes(paneOne, paneTwo, true);
            currentLevel = 12;
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            BaseFragment detailsFragment = (BaseFragment) fm.findFragmentByTag(currentFragmentTag);
            if (detailsFragment != null  && !isFinishing()) {
                ft.remove(detailsFragment);
                ft.commitAllowingStateLoss();
            }
            // Back at level 12, pane two shows the section's own detail fragment, so its tag and
            // the section's list title are restored. Sections 0, 5 and 6 leave the tag and title
            // as they are.
            if (currentSection == 1) {
                currentFragmentTag = "OrderDetailsFragment";
                newTitle = getResources().getString(R.string.title_orders);
            }
            if (currentSection == 2) {
                currentFragmentTag = "CustomerDetailsFrahment";
                newTitle = getResources().getString(R.string.title_customers);
            }
            if (currentSection == 3) {
                currentFragmentTag = "productDetailsFragment";
                newTitle = getResources().getString(R.string.title_products);
            }
            if (currentSection == 4) {
                currentFragmentTag = "AbandonedCartDetails";
                newTitle = getResources().getString(R.string.title_abandoned_carts);
            }
        }
        // The title changes only when a branch above chose one.
        if (newTitle != null) {
            toolbarTitle.setText(newTitle);
        }
    }

    /**
     * showAccountError does the fragment swap and already highlights a tab. Sections 5 and 6 are
     * product views, so here they are mapped to tab 3 before highlighting it again.
     */
    public void showSection(int section) {
        showAccountError(section);
        section = (section == 5 || 6 == section) ? 3 : section;
        selectMenuItem(section);
    }

    /**
     * Uses section as an index into the drawer menu and marks only the bottom tab view that
     * belongs to it, clearing every other tab. The shown callers map 5 and 6 to 3 before calling.
     */
    private void selectMenuItem(int section) {
        drawerMenu.getMenu().getItem(section).setChecked(true);
        for (int id : menuItemIds) {
            if ((section == 0 && id == R.id.md_dashboard) ||
                    (section == 1 && id == R.id.md_orders) ||
                    (section == 2 && id == R.id.md_customers) ||
                    (section == 3 && id == R.id.md_products) ||
                    (section == 4 && id == R.id.md_abandoned_carts)) {
                findViewById(id).setSelected(true);
            } else {
                findViewById(id).setSelected(false);
            }
        }
    }

    /**
     * Date filter passed as arguments to each list fragment that showAccountError creates. A
     * fragment that already exists keeps the values it was created with.
     */
    int dateFilter;
    long dateFilterFrom;
    long dateFilterTo;

    /**
     * Events for any connection other than the current one are dropped. The rest are routed by
     * type to fragments found by tag. The section checks stand in for knowing that
     * showAccountError has added that list fragment, because the result of the lookup is used
     * without a null check.
     */
    @Override
    void handleEvent(QueryOptions options) {

        if (options.connectionId != MainApp.getInstance().getCurrentConnection().getConnectionId()) {
            return;
        }

        switch (options.type) {
            case "new_order":
                if (currentSection == 1) {
                    OrdersFragment ordersFragment = (OrdersFragment) getSupportFragmentManager().findFragmentByTag("ordersFragment");
                    ordersFragment.setFilter(options);
                }
                break;
            case "new_customer":
                if (currentSection == 2) {
                    CustomersListFragment customersFragment = (CustomersListFragment) getSupportFragmentManager().findFragmentByTag("customersFragment");
                    customersFragment.addCustomer(options);
                }
                break;
            case "order_changed":
                // An order change refreshes the open order details, and also the orders list when
                // that section is showing, so both panes can update from one event.
                if (currentFragmentTag.equals("OrderDetailsFragment")) {
                    OrderDetailsFragment detailsFragment = (OrderDetailsFragment) getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment");
                    detailsFragment.onActionResult(options);
                }
                if (currentSection == 1) {
                    OrdersFragment ordersFragment = (OrdersFragment) getSupportFragmentManager().findFragmentByTag("ordersFragment");
                    ordersFragment.setFilter(options);
                }
                if (currentSection == 11) {
                    OrderDetailsFragment detailsFragment = (OrderDetailsFragment) getSupportFragmentManager().findFragmentByTag("OrderDetailsFragment");
                    detailsFragment.onActionResult(options);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each back press moves down one level through changeLevel, so going from level 45 to the
     * dashboard takes several presses.
     */
    @Override
    public void onBackPressed() {
        if (currentLevel == 45) {
            changeLevel(34);
        } else if (currentLevel == 34) {
            changeLevel(23);
        } else if (currentLevel == 23) {
            changeLevel(12);
        } else if (currentLevel == 12) {
            // At level 12 the first press closes the sliding drawer pane if it is open. Otherwise
            // it returns to the dashboard, and showAccountError(0) also sets currentLevel to 1.
            if (slidingPaneLayout.isOpen()) {
                slidingPaneLayout.closePane();
            } else {
                currentLevel = 1;
                selectMenuItem(0);
                showAccountError(0);
            }
        } else {
            if (slidingPaneLayout.isOpen()) {
                slidingPaneLayout.closePane();
            } else {
                // A second press within 2000 ms of the last one exits. Because lastBackPressTime
                // starts at 0, the first press always shows the toast and records the time.
                // Example: presses at t and t+1500 ms exit; presses at t and t+2500 ms only show
                // the toast again.
                if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                    System.exit(0);
                    this.finish();
                    moveTaskToBack(true);
                } else {
                    showToast(getResources().getString(R.string.press_to_exit));
                    lastBackPressTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Time of the last back press that showed the exit toast, in milliseconds.
     */
    private long lastBackPressTime;

    ActionBar actionBar;
    ImageView appIcon;
    CrossFadeSlidingPaneLayout slidingPaneLayout;
    DrawerLayout drawerLayout2;
    LinearLayout dualPane;
    LinearLayout paneOne;
    LinearLayout paneTwo;
    LinearLayout paneThree;
    LinearLayout paneFour;
    LinearLayout paneFive;
    RelativeLayout slidingLayout;
    Toolbar toolbar;
    PreferenceController preferenceController;

    /**
     * Set in dp here and converted to pixels in onCreate; for example, at a display density of 2.0
     * it becomes 900. It serves as the width of pane one in list sections and as the distance
     * panes slide in animatePanes.
     */
    int paneOneWidth = 450;
    /**
     * Width of slidingLayout, captured on the first forward step from 12 to 23 and played back on
     * the reverse step. A value of 0 means it has not been captured yet.
     */
    int cachedPaneOneWidth;

    /**
     * cachedPaneTwoWidth is pane two's first nonzero measured width, and the target width when
     * sliding back to level 12. cachedPaneTwoMargin is dualPane's left margin captured before the
     * first forward slide.
     */
    int cachedPaneTwoWidth;
    int cachedPaneTwoMargin;

    TextView toolbarTitle;

    /**
     * Builds the views in this order: content view, toolbar and action bar, drawer, panes,
     * listeners. It then reads a deep-link action from the intent and finally shows a section. The
     * views must be bound before showSection runs, because showAccountError uses paneOne,
     * toolbarTitle and frame_one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.getInstance().applyLanguage();
        showInstallDialog();

        setContentView(R.layout.twopane);

        MainApp.getInstance().setTwoPane(true);

        // After recreation, all restored fragments except the dashboard are removed, so
        // showAccountError and openFragment create the list and detail fragments again. The field
        // defaults (currentLevel 1, currentSection -1) still match that state.
        List<Fragment> frgmnts = getSupportFragmentManager().getFragments();
        if (frgmnts != null) {
            for (Fragment f : frgmnts) {
                if (!(f instanceof DashboardFragment)) {
                    getSupportFragmentManager().beginTransaction().remove(f).commit();
                }
            }
        }

        // Converts the 450 dp default to pixels for this display.
        paneOneWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paneOneWidth,
                context.getResources().getDisplayMetrics());

        slidingPaneLayout = (CrossFadeSlidingPaneLayout) findViewById(R.id.sliding_pane_layout);
        // A fade colour of 0 is fully transparent, so the content under the sliding pane is not
        // dimmed while it slides.
        slidingPaneLayout.setSliderFadeColor(0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new PaneToggleClickListener(this));

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.title_dashboard));

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_menu);
        }

        drawerLayout2 = (DrawerLayout) findViewById(R.id.my_drawer_layout);

        bindBottomBars();
        bindDrawer();

        slidingPaneLayout.setPanelSlideListener(new PaneStateListener(this));

        dualPane = (LinearLayout) findViewById(R.id.dual_pane);

        paneOne = (LinearLayout) findViewById(R.id.pane_one);
        paneTwo = (LinearLayout) findViewById(R.id.pane_two);
        paneThree = (LinearLayout) findViewById(R.id.pane_three);
        paneFour = (LinearLayout) findViewById(R.id.pane_four);
        paneFive = (LinearLayout) findViewById(R.id.pane_five);

        slidingLayout = (RelativeLayout) findViewById(R.id.sliding_layout);

        paneTwo.getViewTreeObserver().addOnGlobalLayoutListener(new WidthMeasureListener(this));

        preferenceController = PreferenceController.getInstance();

        checkConnectorVersion();

        appIcon = (ImageView) findViewById(R.id.md_app_icon);
        appIcon.setOnClickListener(v -> createPopupMenu(v).show());

        subscribeConnection();

        int tmpInt = 0;

        // The action is read once and then cleared on the intent, so later reads of getIntent on
        // this activity see no action. It is acted on only for a fresh start, when
        // savedInstanceState is null.
        Intent mIntent = getIntent();
        String tmpAction = null;
        if (mIntent != null) {
            tmpAction = mIntent.getAction();
            mIntent.setAction(null);
        }
        if (savedInstanceState == null) {
            // The orders deep link selects section 1. If the extra holds a positive id, it also
            // opens that order in pane two with code 11, which targets level 12 and so changes no
            // level.
            if (tmpAction != null && tmpAction.equals("open_ordersFragment")) {
                tmpInt = 1;
                currentSection = -1;
                if (mIntent.hasExtra("open_order_id")) {
                    // A missing or non-positive id falls back to showing only the list.
                    int orderId = mIntent.getIntExtra("open_order_id", 0);
                    if (orderId > 0) {
                        OrderModel order = new OrderModel(orderId);
                        openFragment(11, order);
                    }
                }
            } else if (tmpAction != null && tmpAction.equals("open_customersFragment")) {
                currentSection = -1;
                tmpInt = 2;
                if (mIntent.hasExtra("open_customer_id")) {
                    int customerId = mIntent.getIntExtra("open_customer_id", 0);
                    if (customerId > 0) {
                        CustomerModel customer = new CustomerModel(customerId);
                        openFragment(22, customer);
                    }
                }
            }
        }

        // tmpInt stays 0 (the dashboard) unless a deep link set 1 or 2.
        showSection(tmpInt);
    }

    /**
     * The products tab reopens the barcode search results while they were the products view
     * shown last.
     */
    boolean supportsNewProducts() {
        // lastProductsSection changes only in showAccountError and only for sections 3 and 6, so
        // showing ordered products (section 5) does not change it.
        return lastProductsSection == 6;
    }

    /**
     * Inflates drawer_popup_menu anchored to the given view but does not show it; the app icon's
     * click handler calls show.
     */
    PopupMenu createPopupMenu(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.drawer_popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenuListener(this));

        return popup;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The passed menu is ignored and the toolbar's own menu is filled instead. Clearing it
        // first keeps repeated calls from adding the items twice.
        menu = toolbar.getMenu();
        menu.clear();
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.two_pane_menu, menu);
        toolbar.setOnMenuItemClickListener(new SettingsMenuListener(this));
        return true;
    }

    /**
     * Returns currentFragmentTag unchanged.
     */
    public String loadConnection() {
        return currentFragmentTag;
    }

    /**
     * Puts the section's list into pane one: it picks a tag, title and level, hides the previous
     * list, finds or creates the target, hides every other list and the open detail fragment,
     * sizes pane one and commits. frame_one stays gone while this runs and becomes visible only
     * after the commit. The method is synchronized on the activity.
     */
    public synchronized void showAccountError(int section) {
        AppHelper.getInstance().applyLanguage();

        String newTitle;

        // The previous tag is kept so the list shown before can be hidden once the tag changes.
        String oldTagName = DASHBOARD_FRAGMENT_TAG;

        switch (section) {
            case 0:
                DASHBOARD_FRAGMENT_TAG = "dashboardFragment";
                newTitle = getResources().getString(R.string.title_dashboard);
                currentLevel = 1;
                break;
            case 1:
                DASHBOARD_FRAGMENT_TAG = "ordersFragment";
                newTitle = getResources().getString(R.string.title_orders);
                currentLevel = 12;
                break;
            case 2:
                DASHBOARD_FRAGMENT_TAG = "customersFragment";
                newTitle = getResources().getString(R.string.title_customers);
                currentLevel = 12;
                break;
            case 3:
            case 5:
                DASHBOARD_FRAGMENT_TAG = "productsFragment";
                newTitle = getResources().getString(R.string.title_products);
                currentLevel = 12;
                break;
            case 4:
                DASHBOARD_FRAGMENT_TAG = "abandonedCartFragment";
                newTitle = getResources().getString(R.string.title_abandoned_carts);
                currentLevel = 12;
                break;
            case 6:
                DASHBOARD_FRAGMENT_TAG = "productsSearchedByBarcodeFragment";
                newTitle = getResources().getString(R.string.title_products_searched_by_barcode);
                currentLevel = 12;
                setLoading(true);
                break;
            // An unknown section keeps the current tag and level; only the title falls back to the
            // dashboard's.
            default:
                newTitle = getResources().getString(R.string.title_dashboard);
                break;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (!DASHBOARD_FRAGMENT_TAG.equals(oldTagName)) {
            Fragment old = fm.findFragmentByTag(oldTagName);

            if (old != null) {
                ft.hide(old);
            }
        }

        // The lookup is cast to FilterableListFragment, so any fragment stored under these tags
        // must be of that type. Sections 3 and 5 share productsFragment, so one
        // ProductListFragment serves both.
        Fragment fragment = (FilterableListFragment) fm.findFragmentByTag(DASHBOARD_FRAGMENT_TAG);
        if (fragment == null) {
            switch (section) {
                case 0:
                    fragment = new DashboardFragment();
                    break;
                case 1:
                    fragment = new OrdersFragment();
                    break;
                case 2:
                    fragment = new CustomersListFragment();
                    break;
                case 3:
                case 5:
                    fragment = new ProductListFragment();
                    break;
                case 4:
                    fragment = new CartListFragment();
                    break;
                case 6:
                    fragment = new BarcodeProductsFragment();
                    break;
            }

            // Reached only for a section outside 0 to 6 whose unchanged tag has no fragment. The
            // transaction is dropped uncommitted, so the hide queued above never takes effect.
            if (fragment == null) {
                return;
            }

            Bundle fb = new Bundle();
            fb.putInt("date_filter", dateFilter);
            fb.putLong("date_filter_from", dateFilterFrom);
            fb.putLong("date_filter_to", dateFilterTo);

            // The key is spelled ordred_products, and readers of this argument must use the same
            // spelling.
            if (5 == section) {
                fb.putBoolean("ordred_products", true);
            }

            fragment.setArguments(fb);

            ft.add(R.id.frame_one, fragment, DASHBOARD_FRAGMENT_TAG);
        } else {

            if (6 == section && !isLoading()) {
                fragment.setUserVisibleHint(true);
            }


            // Every list is hidden and then the target is shown. Operations in a transaction run
            // in order, so the target ends up visible even though it was hidden first.
            if (fm.findFragmentByTag("dashboardFragment") != null) {
                ft.hide(fm.findFragmentByTag("dashboardFragment"));
            }
            if (fm.findFragmentByTag("ordersFragment") != null) {
                ft.hide(fm.findFragmentByTag("ordersFragment"));
            }
            if (fm.findFragmentByTag("productsFragment") != null) {
                ft.hide(fm.findFragmentByTag("productsFragment"));
            }
            if (fm.findFragmentByTag("customersFragment") != null) {
                ft.hide(fm.findFragmentByTag("customersFragment"));
            }
            if (fm.findFragmentByTag("abandonedCartFragment") != null) {
                ft.hide(fm.findFragmentByTag("abandonedCartFragment"));
            }
            if (fm.findFragmentByTag("productsSearchedByBarcodeFragment") != null) {
                ft.hide(fm.findFragmentByTag("productsSearchedByBarcodeFragment"));
            }

            ft.show(fragment);
        }

        // Applies to a new or reused products list alike, so switching to section 5 always turns
        // on ordered-products mode.
        if (5 == section) {
            ProductListFragment productListFragment = (ProductListFragment) fragment;
            productListFragment.setOrderedProducts(true);
        }

        currentSection = section;
        if (section == 3 || section == 6) {
            lastProductsSection = section;
        }

        // The open detail fragment is hidden so it is not left over the new section. The cast
        // requires it to be a DetailFragment.
        if (currentFragmentTag != null) {
            DetailFragment fr = (DetailFragment) fm.findFragmentByTag(currentFragmentTag);
            if (fr != null) {
                ft.hide(fr);
            }
        }

        // If the activity is finishing, frame_one stays gone and the title is not updated.
        findViewById(R.id.frame_one).setVisibility(View.GONE);

        if (section != 5 && section != 6) {
            selectMenuItem(section);
        } else {
            selectMenuItem(3);
        }

        // The dashboard fills pane one; every other section fixes pane one at paneOneWidth pixels
        // so that pane two shows beside it.
        if (section == 0) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            paneOne.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams tmpPaneLp = (LinearLayout.LayoutParams) paneOne.getLayoutParams();
            tmpPaneLp.width = (int) paneOneWidth;
            paneOne.setLayoutParams(tmpPaneLp);
        }

        if (!isFinishing()) {
            ft.commitAllowingStateLoss();

            toolbarTitle.setText(newTitle);

            findViewById(R.id.frame_one).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps conditionCode to a tag, target level and target frame: 11, 22, 33, 44 and 9 go to pane
     * two at level 12, and the others go deeper. The fragment under that tag is reused if it
     * exists, otherwise a new one is created. Unlisted codes keep the current tag and create
     * nothing new. Example: code 8 opened from OrderProductDetails targets level 34 and
     * frame_four; opened from elsewhere, it targets level 23 and frame_three.
     */
    public void openFragment(int conditionCode, Parcelable argObject) {

        AppHelper.getInstance().applyLanguage();

        String newTitle = null;

        String oldTagName = currentFragmentTag;

        int targetPane = 0;
        int targetLevel = 0;

        switch (conditionCode) {
            case 11:
                currentFragmentTag = "OrderDetailsFragment";
                targetLevel = 12;
                targetPane = R.id.frame_two;
                break;
            case 22:
                currentFragmentTag = "CustomerDetailsFrahment";
                targetLevel = 12;
                targetPane = R.id.frame_two;
                break;
            case 33:
                currentFragmentTag = "productDetailsFragment";
                targetLevel = 12;
                targetPane = R.id.frame_two;
                break;
            case 44:
                currentFragmentTag = "AbandonedCartDetails";
                targetLevel = 12;
                targetPane = R.id.frame_two;
                break;
            case 222:
                currentFragmentTag = "CustomerOrderDetails";
                newTitle = getResources().getString(R.string.title_customer_details);
                targetLevel = 23;
                targetPane = R.id.frame_three;
                break;
            case 333:
                currentFragmentTag = "AbandonedCartProductDetails";
                newTitle = getResources().getString(R.string.title_abandoned_cart_details);
                targetLevel = 23;
                targetPane = R.id.frame_three;
                break;
            case 111:
                currentFragmentTag = "OrderProductDetails";
                newTitle = getResources().getString(R.string.title_order_details);
                targetLevel = 23;
                targetPane = R.id.frame_three;
                break;
            case 444:
                currentFragmentTag = "CustomerOrderProductDetails";
                newTitle = getResources().getString(R.string.title_order_details);
                targetLevel = 34;
                targetPane = R.id.frame_four;
                break;
            case 555:
                currentFragmentTag = "OrderCustomerDetails";
                newTitle = getResources().getString(R.string.title_order_details);
                targetLevel = 23;
                targetPane = R.id.frame_three;
                break;
            case 7:
                currentFragmentTag = "order_products_list_pickup";
                newTitle = getResources().getString(R.string.title_order_details);
                targetLevel = 23;
                targetPane = R.id.frame_three;
                break;
            case 8:
                currentFragmentTag = "product_edit";
                // opened from a product shown in the third pane, the editor goes one level deeper
                if (oldTagName.equals("OrderProductDetails") || oldTagName.equals("CustomerOrderProductDetails") || oldTagName.equals("ProductCombinationListFragment") || oldTagName.equals("AbandonedCartProductDetails")) {
                    targetLevel = 34;
                    targetPane = R.id.frame_four;
                } else {
                    targetLevel = 23;
                    targetPane = R.id.frame_three;
                }
                break;
            case 666:
                currentFragmentTag = "ProductCombinationListFragment";
                targetLevel = 34;
                targetPane = R.id.frame_four;
                break;
            case 777:
                currentFragmentTag = "ProductCombinationEditFragment";
                targetLevel = 45;
                targetPane = R.id.frame_five;
                break;
            case 9:
                currentFragmentTag = "productAddFragment";
                targetLevel = 12;
                targetPane = R.id.frame_two;
                break;
            case 888:
                currentFragmentTag = "GenerateNewProductCombinationsFragment";
                targetLevel = 45;
                targetPane = R.id.frame_five;
                break;
            default:
                targetLevel = 12;
                targetPane = R.id.frame_two;
                break;
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The previous fragment is hidden when the target is level 12, so section details can be
        // shown again later, and removed when it is replaced at the same deeper level. Example: at
        // 23 with OrderProductDetails, code 555 removes it. Moving deeper keeps the previous
        // fragment in its own pane.
        if (oldTagName != null && !oldTagName.equals(currentFragmentTag) && (targetLevel == currentLevel || targetLevel == 12)) {

            Fragment old = fm.findFragmentByTag(oldTagName);

            if (old != null) {
                if (targetLevel == 12) {
                    ft.hide(old);
                } else {
                    ft.remove(old);
                }
            }
        }

        // The lookup is cast to BaseFragment, so every tag used here must hold a BaseFragment.
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(currentFragmentTag);
        if (fragment == null) {
            switch (conditionCode) {
                case 11:
                    fragment = new OrderDetailsFragment();
                    break;
                case 33:
                    fragment = new ProductDetailsFragment();
                    break;
                case 22:
                    fragment = new CustomerDetailsFragment();
                    break;
                case 44:
                    fragment = new CartDetailsFragment();
                    break;

                case 222:
                    fragment = new OrderDetailsFragment();
                    break;
                case 111:
                    fragment = new ProductDetailsFragment();
                    break;
                case 444:
                    fragment = new ProductDetailsFragment();
                    break;
                case 555:
                    fragment = new CustomerDetailsFragment();
                    break;
                case 7:
                    fragment = new com.tordabex.orders.details.OrderDetailsFragment();
                    break;

                case 333:
                    fragment = new ProductDetailsFragment();
                    break;
                case 8:
                    fragment = new ProductEditFragmentPresta();
                    break;
                case 666:
                    // The combinations list receives its product here, and readArguments for the
                    // generator below, before either is added.
                    CombinationsFragment f = new CombinationsFragment();
                    fragment = f;
                    f.setProductObject(argObject);
                    break;
                case 777:
                    fragment = new CombinationEditFragment();
                    break;
                case 9:
                    fragment = new ProductEditFragmentPresta();
                    break;
                case 888:
                    GenerateCombinationsFragment f1 = new GenerateCombinationsFragment();
                    fragment = f1;
                    f1.readArguments(argObject);
                    break;
            }

            if (fragment == null) {
                return;
            }

            // Only DetailFragment subclasses receive argObject through bindData.
            if (fragment instanceof DetailFragment) {
                ((DetailFragment) fragment).bindData(argObject);
            }

            ft.add(targetPane, fragment, currentFragmentTag);
        } else {
            // An existing combination editor or product editor is replaced by a fresh instance
            // bound to the new data. Other detail fragments are rebound in place and stay the same
            // instance.
            if (fragment instanceof DetailFragment) {
                if (fragment instanceof CombinationEditFragment) {
                    CombinationEditFragment f = new CombinationEditFragment();
                    fragment = f;
                    f.bindData(argObject);
                    ft.replace(targetPane, fragment, currentFragmentTag);
                } else if (fragment instanceof ProductEditFragmentPresta) {
                    ProductEditFragmentPresta f = new ProductEditFragmentPresta();
                    fragment = f;
                    f.bindData(argObject);
                    ft.replace(targetPane, fragment, currentFragmentTag);
                } else {
                    ((DetailFragment) fragment).bindData(argObject);
                }
            }
            ft.show(fragment);
        }

        // Unlike the other commits here, plain commit throws IllegalStateException if it runs
        // after the activity has saved its state.
        if (!isFinishing()) {
            ft.commit();

            if (newTitle != null) {
                toolbarTitle.setText(newTitle);
            }

            // Only deeper targets trigger a level change, and changeLevel accepts only
            // neighbouring steps. Example: code 444 (level 34) slides the panes when called at 23,
            // but changes nothing when called at 12.
            if (targetLevel > 12 && targetLevel != currentLevel) {
                changeLevel(targetLevel);
            }
        }
    }

    /**
     * Animates the shrinkable pane's width and the growable pane's left margin together; a margin
     * of -paneOneWidth slides the growable pane off to the left. changeLevel calls this before
     * updating currentLevel, so currentLevel here is the level being left. Example: the reverse
     * step 23 to 12 targets cachedPaneTwoWidth, and the reverse step 34 to 23 targets dualPane's
     * width minus paneOneWidth.
     */
    private void animatePanes(final View growable, View shrinkable, final boolean reverse) {

        // Pane two's width is captured once, the first time it measures above zero.
        if (paneTwo.getMeasuredWidth() > 0 && cachedPaneTwoWidth <= 0) {
            cachedPaneTwoWidth = paneTwo.getMeasuredWidth();
        }

        List<Animator> animators = new ArrayList<Animator>();

        ValueAnimator widthAnimator = ValueAnimator.ofInt(shrinkable.getWidth(), paneOneWidth);

        if (reverse) {
            if (currentLevel == 45 || currentLevel == 34) {
                widthAnimator = ValueAnimator.ofInt(shrinkable.getWidth(), dualPane.getWidth() - paneOneWidth);
            } else {
                widthAnimator = ValueAnimator.ofInt(shrinkable.getWidth(), cachedPaneTwoWidth);
            }
        }

        widthAnimator.addUpdateListener(new ViewWidthListener(this, shrinkable));
        animators.add(widthAnimator);


        ValueAnimator leftMarginGrowableAnimator = ValueAnimator.ofInt(0, -paneOneWidth);

        if (reverse) {
            leftMarginGrowableAnimator = ValueAnimator.ofInt(-paneOneWidth, 0);
        }

        leftMarginGrowableAnimator.addUpdateListener(new ViewLeftMarginListener(this, growable));

        animators.add(leftMarginGrowableAnimator);

        ValueAnimator leftMarginDualPaneAnimator = null;
        ValueAnimator dualPaneWidthAnimator = null;

        // Only the first forward step (12 to 23) animates slidingLayout's width and dualPane's
        // margin down to 0 from values captured before the first slide. The reverse step at 23
        // plays the same values back.
        if (currentLevel == 12 && !reverse) {
            if (cachedPaneOneWidth <= 0) {
                cachedPaneOneWidth = slidingLayout.getWidth();
            }
            dualPaneWidthAnimator = ValueAnimator.ofInt(cachedPaneOneWidth, 0);
            SlidingPaneLayout.LayoutParams lp = (SlidingPaneLayout.LayoutParams) dualPane.getLayoutParams();
            if (cachedPaneTwoMargin <= 0) {
                cachedPaneTwoMargin = lp.leftMargin;
            }

            leftMarginDualPaneAnimator = ValueAnimator.ofInt(cachedPaneTwoMargin, 0);
        } else if (currentLevel == 23 && reverse) {
            dualPaneWidthAnimator = ValueAnimator.ofInt(0, cachedPaneOneWidth);
            leftMarginDualPaneAnimator = ValueAnimator.ofInt(0, cachedPaneTwoMargin);
        }

        if (leftMarginDualPaneAnimator != null) {
            leftMarginDualPaneAnimator.addUpdateListener(new PaneLeftMarginListener(this));
            animators.add(leftMarginDualPaneAnimator);
        }

        if (dualPaneWidthAnimator != null) {
            dualPaneWidthAnimator.addUpdateListener(new PaneWidthListener(this));
            animators.add(dualPaneWidthAnimator);
        }

        // All animators run together for 700 ms, easing in and out.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(700);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Bottom tab views in section order 0 to 4. Clicks go to menuClickListener2, and
     * selectMenuItem walks the array to mark one tab as selected.
     */
    int[] menuItemIds = {R.id.md_dashboard, R.id.md_orders, R.id.md_customers, R.id.md_products, R.id.md_abandoned_carts};

    /**
     * One listener instance is shared by every tab.
     */
    View.OnClickListener menuClickListener2 = new TabClickListener(this);

    /**
     * Calls the parent's binding first, then replaces the drawer's item listener and attaches the
     * tab click listener. It must run after setContentView because it looks up views by id.
     */
    @Override
    public void bindDrawer() {
        super.bindDrawer();
        drawerMenu.setNavigationItemSelectedListener(new DrawerItemSelectedListener(this));
        for (int id : menuItemIds) {
            findViewById(id).setOnClickListener(menuClickListener2);
        }
    }

}
