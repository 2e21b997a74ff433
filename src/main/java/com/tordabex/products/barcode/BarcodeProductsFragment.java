/*
 * Shows the products matched by barcode scans and starts a new scan as soon as its view is
 * created. The view gets a BarcodeSearchPresenter and a ProductListAdapter, and both share the
 * presenter's products list, so any change to that list shows once the adapter is notified. When a
 * scan result reaches onActivityResult, products whose ids are already listed are dropped, the
 * rest are appended, and their barcodes are added to the presenter's search codes. The presenter
 * and its ProductsPageTask update the count and the loading row through the ProductsView
 * callbacks.
 */
package com.tordabex.products.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.tordabex.OnePaneActivity;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.products.ProductModel;
import com.tordabex.products.list.ProductListAdapter;
import com.tordabex.products.scanner.BarcodeScannerActivity;
import android.support.v7.widget.DividerItemDecoration;

import java.util.ArrayList;

/**
 * Lives inside one activity and relies on it being a ParentActivity, and in one-pane mode also a
 * OnePaneActivity, because of the casts below.
 */
public class BarcodeProductsFragment extends FilterableListFragment implements ProductsView {
    private TextView countView;
    private ProductListAdapter adapter;
    private BarcodeSearchPresenter searchPresenter;

    /**
     * The scan is started through the host activity with request code 0x141 and QR-code scan mode,
     * so the activity receives the result first.
     */
    final void startBarcodeScan() {
        Intent intent = new Intent();
        intent.setClass(context, BarcodeScannerActivity.class);
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        getActivity().startActivityForResult(intent, 0x141);
    }

    @Override
    public void setCount(String count) {
        countView.setText(count);
    }

    @Override
    public void notifyLoadingRowAdded() {
        // Called right after the presenter appends its null loading row, so the last index is the
        // new row's position.
        adapter.notifyItemInserted(searchPresenter.getProducts().size() - 1);
    }

    @Override
    public void selectFirstItem() {
    }

    @Override
    public void notifyLoadingRowRemoved() {
        // Called after the placeholder was removed, so the size is the index it held.
        adapter.notifyItemRemoved(searchPresenter.getProducts().size());
    }

    /**
     * Does not test requestCode; only the result code and the "barcode" extra decide whether
     * anything happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed scans leave the list untouched.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (data == null) {
            return;
        }

        // The scanner returns the matched products as a parcelable list under the "barcode" key;
        // if the key is missing, the list is left as it was.
        ArrayList<ProductModel> barcodeProducts = data.getParcelableArrayListExtra("barcode");
        if (barcodeProducts == null) return;

        // search and remove duplicates
        for (int i = 0; i < searchPresenter.getProducts().size(); i++) {
            for (int j = 0; j < barcodeProducts.size(); j++) {
                long productIdLocal = searchPresenter.getProducts().get(i).getProduct_id();
                long productIdRemote = barcodeProducts.get(j).getProduct_id();
                if (productIdLocal == productIdRemote) {
                    barcodeProducts.remove(j);
                    j--;
                }
            }
        }

        // Appends to the same list the adapter holds, so notifyDataSetChanged is enough to redraw
        // it; the count is the local list size, not a server total.
        searchPresenter.getProducts().addAll(barcodeProducts);
        if (searchPresenter.getProducts().size() == 0) emptyView.setVisibility(View.VISIBLE);
        else emptyView.setVisibility(View.INVISIBLE);
        adapter.notifyDataSetChanged();
        countView.setText(String.valueOf(searchPresenter.getProducts().size()));

        // Only the barcodes of the products just added go into the presenter's search codes, which
        // fetchPage joins into its "val" parameter.
        int size = barcodeProducts.size();
        for (int n = 0; n < size; n++) {
            String scanned = barcodeProducts.get(n).getBarcode();
            searchPresenter.getSearchCodes().add(scanned);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates into the toolbar's own menu instead of the menu passed in, and clears it first
        // so repeated calls do not stack duplicate items.
        Menu toolbarMenu = toolbar.getMenu();
        toolbarMenu.clear();
        inflater.inflate(R.menu.top_menu, toolbarMenu);
        if (toolbarMenu == null) return;
        MenuItem item = toolbarMenu.findItem(R.id.action_ordered_products);
        if (item != null) item.setVisible(false);
        item = toolbarMenu.findItem(R.id.action_search);
        if (item != null) item.setVisible(false);
        item = toolbarMenu.findItem(R.id.action_sorting);
        if (item != null) item.setVisible(false);
        item = toolbarMenu.findItem(R.id.action_filter);
        if (item != null) item.setVisible(false);
        item = toolbarMenu.findItem(R.id.action_group_by_product);
        if (item != null) item.setVisible(false);
        // Scan is the only item made visible here, and it gets its own click listener.
        item = toolbarMenu.findItem(R.id.action_scan_barcode);
        if (item != null) {
            item.setVisible(true);
            item.setOnMenuItemClickListener(new ScanMenuItemListener(this));
        }
        // The toolbar listener handles refresh and scan, and the navigation listener either closes
        // this screen or opens the drawer.
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // rootView and countView are set before delegating, and the view returned is the one the
        // superclass returns.
        rootView = inflater.inflate(R.layout.fragment_products_list, container, false);
        countView = (TextView) rootView.findViewById(R.id.count);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter is created before super.onViewCreated, which can use it; searchPresenter keeps
        // the typed reference.
        presenter = new BarcodeSearchPresenter(this);
        searchPresenter = (BarcodeSearchPresenter) presenter;
        // Filters are restored on the presenter before super.onViewCreated runs.
        presenter.restoreFilters();

        super.onViewCreated(view, savedInstanceState);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // In one-pane mode the title is set and the drawer icon is turned off; in two-pane mode
        // the action bar shows the up arrow instead.
        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setTitle(getResources().getString(R.string.title_products_searched_by_barcode));

            ((OnePaneActivity) getActivity()).drawerToggle.setDrawerIndicatorEnabled(false);
            ((OnePaneActivity) getActivity()).drawerToggle.syncState();
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The adapter gets the presenter's list itself rather than a copy, which is why later
        // additions only need a notify call.
        adapter = new ProductListAdapter(activity, searchPresenter.getProducts(), false);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // A scan starts every time the view is created, including when it is created again.
        startBarcodeScan();
        dateSpinner.setVisibility(View.GONE);
    }
    @Override
    public void refreshList() {
        // adapter is null until onViewCreated creates it, so an earlier refresh from the presenter
        // does nothing.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
