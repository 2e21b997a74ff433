/*
 * Hosts the products list on top of ProductListPresenter. The presenter owns the product list and
 * the paging, while the fragment holds the adapter, the count label and the toolbar menu. The
 * ordered mode flag is kept in both places and is copied to the presenter whenever it changes,
 * before any reload. The add button goes through in-app billing: an owned product-edit item opens
 * the editor at once; otherwise setup, the inventory query and the purchase run in turn, and
 * onPurchaseCompleted finally opens the editor.
 */
package com.tordabex.products.list;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.OnePaneActivity;
import com.tordabex.ParentActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.base.detail.DetailFragment;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.in_app_billing.BillingHelper;
import com.tordabex.in_app_billing.BillingResult;
import com.tordabex.in_app_billing.Inventory;
import com.tordabex.in_app_billing.SkuDetails;
import com.tordabex.products.ProductModel;
import com.tordabex.products.ProductNameHolder;
import com.tordabex.products.edit.presta.ProductEditFragmentPresta;
import com.tordabex.util.PermissionHelper;
import android.support.v7.widget.DividerItemDecoration;

import timber.log.Timber;

/**
 * The products list: pages of products with search, sort and refresh; in the ordered products mode
 * (section 5, tag productsOrderedFragment or the "ordred_products" argument) it lists the products
 * of the orders in the date range and status filter, with their totals.
 */
public class ProductListFragment extends FilterableListFragment implements ProductPageView {

    /**
     * Shows the total from the presenter's products_count reply, or "0" after a reset.
     */
    private TextView countView;
    private ProductListAdapter adapter;
    /**
     * Built anew in each onCreateView. addProduct, queryInventory and startPurchase all use this
     * one instance, so setup done by one tap carries over to later taps on the same view.
     */
    private BillingHelper billingHelper;
    /**
     * Kept in step with the presenter's copy. It decides the total column, the date spinner and
     * whether the filter item is visible.
     */
    private boolean orderedProducts;
    /**
     * Set from outside through applyPendingRefresh and used up the next time the fragment is shown
     * again.
     */
    private boolean pendingRefresh;
    private boolean showDescription;
    private boolean showImages = true;
    boolean allChecked;
    /**
     * Name of the item bought from this screen, used in the purchase analytics event.
     */
    ProductNameHolder productName = new ProductNameHolder();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_products_list, container, false);
        countView = (TextView) rootView.findViewById(R.id.count);
        // Each new view gets a fresh helper, so billing setup state from an earlier view does not
        // carry over.
        billingHelper = new BillingHelper(getActivity().getApplicationContext());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A new presenter for each view, so its product list and paging start empty.
        presenter = new ProductListPresenter(this);
        // The argument and the tag can each only turn the mode on. With neither, a value set
        // earlier through setOrderedProducts still stands.
        if (getArguments() != null && getArguments().getBoolean("ordred_products"))
            orderedProducts = true;
        if ("productsOrderedFragment".equals(getTag()))
            orderedProducts = true;
        ((ProductListPresenter) presenter).orderedProducts = orderedProducts;

        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares the presenter's list, so the task only has to notify it.
        adapter = new ProductListAdapter(getActivity(), ((ProductListPresenter) presenter).getProducts(), false);
        adapter.setShowTotal(orderedProducts);
        recyclerView.setAdapter(adapter);

        super.onViewCreated(view, savedInstanceState);

        // Dates are sent only in ordered mode, so the spinner is hidden otherwise.
        dateSpinner.setVisibility(orderedProducts ? View.VISIBLE : View.GONE);
        if (!MainApp.getInstance().isTwoPane())
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_products));
        ((ParentActivity) getActivity()).drawerMenu.setCheckedItem(R.id.item_products);
        View addButton = view.findViewById(R.id.addProductButton);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(v -> addProduct());

        // restoreFilters sets the date label, which loads the first page.
        presenter.restoreFilters();
        // The first load has just started, so a refresh asked for before the view existed would
        // only repeat it.
        pendingRefresh = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The toolbar's own menu is used instead of the one passed in. It is cleared first so that
        // repeated calls do not stack duplicate items.
        menu = toolbar.getMenu();
        menu.clear();
        inflater.inflate(R.menu.top_menu, menu);
        filterItem = menu.findItem(R.id.action_filter);
        // The filter item shows only in ordered mode; setOrderedProducts toggles it later.
        filterItem.setVisible(orderedProducts);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_scan_barcode).setVisible(true);
        menu.findItem(R.id.action_sorting).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
        // Toolbar clicks are routed back into onOptionsItemSelected, so toolbar items and menu
        // items share one handler.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                presenter.loadData();
                return true;
            case R.id.action_filter:
                presenter.onFilterPressed();
                return true;
            case R.id.action_sorting:
                presenter.onSortPressed();
                return true;
            case R.id.action_ordered_products:
                // The value always flips here, so setOrderedProducts always reloads.
                setOrderedProducts(!orderedProducts);
                return true;
            case R.id.action_scan_barcode:
                // 101: the barcode products screen opens once the camera is allowed.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    PermissionHelper.showBarcodeProducts(getActivity());
                else
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 101);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((ParentActivity) getActivity()).drawerMenu.setCheckedItem(R.id.item_products);
            // A queued refresh takes priority. Otherwise the presenter reloads on an account
            // change, and onFilterChanged runs only when that returns false, so at most one of
            // them loads.
            if (pendingRefresh) {
                pendingRefresh = false;
                presenter.loadData();
            } else if (!presenter.reloadIfAccountChanged()) {
                presenter.onFilterChanged();
            }
        }
    }

    @Override
    public ProductListPresenter getPresenter() {
        return (ProductListPresenter) presenter;
    }

    /**
     * Switches between all products and ordered products; a change reloads the list.
     */
    public void setOrderedProducts(boolean value) {
        boolean changed = orderedProducts != value;
        orderedProducts = value;
        // Before onViewCreated there is no presenter, adapter or spinner yet. Only the field is
        // stored, and onViewCreated later copies it to the presenter.
        if (presenter == null)
            return;
        ((ProductListPresenter) presenter).orderedProducts = value;
        adapter.setShowTotal(value);
        dateSpinner.setVisibility(value ? View.VISIBLE : View.GONE);
        if (filterItem != null)
            filterItem.setVisible(value);
        // Setting the same value still updates the views but starts no load.
        if (changed)
            presenter.loadData();
    }

    /**
     * A list that is not on screen yet reloads when it is shown.
     */
    public void applyPendingRefresh(boolean value) {
        pendingRefresh = value;
    }

    public void reload() {
        presenter.loadData();
    }

    public void setCount(String count) {
        // Takes a ready-made string; the presenter passes totalItems or "0".
        countView.setText(count);
    }

    void onFooterAdded() {
        // The footer is appended last, so its position is size minus one: 25 products plus the
        // footer give position 25.
        adapter.notifyItemInserted(((ProductListPresenter) presenter).getProducts().size() - 1);
    }

    void onFooterRemoved() {
        // The position passed is the current size, which is the footer's old index once it has
        // been taken off the end: with 25 products left, that is position 25.
        adapter.notifyItemRemoved(((ProductListPresenter) presenter).getProducts().size());
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    /**
     * The add button: opens the editor for a new product when the product-edit item is owned,
     * otherwise sets up billing, whose listener queries the items and then starts the purchase.
     */
    void addProduct() {
        // This stays null until some query has cached an inventory in MainApp, so before that the
        // first tap always goes to billing.
        Inventory inventory = MainApp.getInstance().getBillingManager();
        if (inventory != null && (inventory.getPurchase(BillingHelper.getFirstProductEditSku()) != null
                || inventory.getPurchase(BillingHelper.getSecondProductEditSku()) != null)) {
            openEditor();
            return;
        }
        try {
            // If the helper was already set up, the exception path goes straight to the inventory
            // query.
            billingHelper.startSetup(new BillingSetupListener(this));
        } catch (IllegalStateException e) {
            // Set up by an earlier tap already.
            queryInventory();
        }
    }

    /**
     * A product without an id: the editor asks for the data of a new product and saves it with
     * add_product.
     */
    void openEditor() {
        // 5009 is the module version required for editing
        if (!ModuleVersionChecker.getInstance().meetsMinVersion(5009)) {
            ModuleVersionChecker.getInstance().showRequiresUpdate(getActivity(), getContext(), 5009);
            return;
        }
        // In one-pane mode the editor is shown as its own fragment under the tag
        // productEditFragment. In two-pane mode an empty model is handed to
        // TwoPaneActivity.openFragment.
        if (!MainApp.getInstance().isTwoPane()) {
            DetailFragment editFragment = new ProductEditFragmentPresta();
            editFragment.bindData(new ProductModel());
            ((OnePaneActivity) getActivity()).showFragment("productEditFragment", editFragment);
        } else
            ((TwoPaneActivity) getActivity()).openFragment(9, new ProductModel());
    }

    /**
     * Stores the owned items once billing setup has finished, then starts the purchase of the
     * product-edit item (request 1009, answered through ParentActivity.onActivityResult).
     */
    void queryInventory() {
        try {
            billingHelper.queryInventory(new BillingHelper.QueryInventoryListener() {
                @Override
                public void onInventoryQueried(BillingResult result, Inventory inventory) {
                    // A failed query is only logged: nothing is cached and no purchase starts, so
                    // the next tap runs the whole billing path again.
                    if (result.isFailure()) {
                        Timber.w("Failed to query inventory: " + result);
                        return;
                    }
                    // The inventory is cached app-wide, so the ownership checks here and in the
                    // product details edit button both read it.
                    MainApp.getInstance().setBillingManager(inventory);
                    // Only the first product-edit id is bought from this screen; the second id is
                    // used only in ownership checks.
                    startPurchase(inventory.getSkuDetails().get(BillingHelper.getFirstProductEditSku()));
                }
            });
        } catch (BillingHelper.BillingException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    private void startPurchase(SkuDetails item) {
        // The title is stored before the flow launches so that it is ready when the purchase
        // result comes back.
        productName.setDefaultName(item.getTitle());
        try {
            // A launch failure is only logged; nothing here tells the user.
            billingHelper.launchPurchaseFlow(getActivity(), item.getProductId(), item.getItemType(),
                    1009, new PurchaseListener(this), "");
        } catch (BillingHelper.BillingException e) {
            Timber.e(e);
        }
    }

    void onPurchaseCompleted() {
        // The purchase ends after the flow returns. If the fragment has lost its activity by then,
        // neither the thanks toast nor the editor is shown.
        if (getActivity() != null) {
            showToastMessage(getActivity().getResources().getString(R.string.msg_thank_you_for_purchase));
            openEditor();
        }
    }

    @Override
    public void refreshList() {
        // The adapter is null before onViewCreated, and a call at that point is ignored.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyLoadingRowAdded() {
        presenter.warnIfNoCriteria();
    }

    @Override
    public void selectFirstItem() {
    }

    @Override
    public void notifyLoadingRowRemoved() {
        presenter.onFilterPressed();
    }

    @Override
    public void setShowDescription(boolean value) {
        showDescription = value;
    }

    @Override
    public void setShowImages(boolean value) {
        showImages = value;
    }
}
