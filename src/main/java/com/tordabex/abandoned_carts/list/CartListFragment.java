/*
 * Shows the abandoned-carts list screen and implements CartListView, so the presenter can push
 * counts, totals and list changes back to it. It creates a CartListPresenter and a CartsAdapter
 * that share the presenter's cart list. The presenter and CartsLoadTask change that list and then
 * call the notify methods here, which keeps the adapter in step with each change. Toolbar items
 * are set up for this screen and routed to CartMenuItemListener. When the fragment is shown again
 * it restores filters, lets the presenter reload if the account changed and, in two-pane mode,
 * reopens the selected cart.
 */
package com.tordabex.abandoned_carts.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ParentActivity;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.util.ResponseParser;
import android.support.v7.widget.DividerItemDecoration;
import com.daimajia.swipe.util.Attributes;

public class CartListFragment extends FilterableListFragment implements CartListView {

    private TextView totalText;
    private TextView countText;

    private CartsAdapter adapter;

    @Override
    public void setCountText(String value) {
        countText.setText(value);
    }

    @Override
    public void setTotalText(String value) {
        totalText.setText(ResponseParser.fromHtml(value));
    }

    @Override
    public void notifyLoadingRowAdded() {
        // Called after CartsLoadTask has appended the null loading entry, so the new row is at
        // size() - 1. For example, 25 carts plus the loading entry gives index 25.
        adapter.notifyItemInserted(((CartListPresenter) presenter).getCarts().size() - 1);
    }

    @Override
    public void selectFirstItem() {
        // Does nothing before onViewCreated has built the adapter, and does nothing when there is
        // no first cart to open.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.selectDefaultCart();
        }
    }

    @Override
    public void notifyLoadingRowRemoved() {
        // Announces removal of the loading row; the presenter calls this after removing it, so
        // size() is its old index.
        adapter.notifyItemRemoved(((CartListPresenter) presenter).getCarts().size());
    }

    @Override
    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu parameter is replaced by the toolbar's own menu. That menu is cleared before
        // inflating, so repeated calls don't stack duplicate items.
        menu = toolbar.getMenu();
        menu.clear();
        inflater.inflate(R.menu.top_menu, menu);
        // filterItem is the inherited field. On this screen filter, ordered products and barcode
        // scanning are hidden, while sorting and search stay visible.
        filterItem = menu.findItem(R.id.action_filter);
        if (filterItem != null) {
            filterItem.setVisible(false);
        }
        MenuItem ordered_products = menu.findItem(R.id.action_ordered_products);
        if (ordered_products != null) {
            ordered_products.setVisible(false);
        }
        MenuItem sorting = menu.findItem(R.id.action_sorting);
        if (sorting != null) {
            sorting.setVisible(true);
        }
        MenuItem search = menu.findItem(R.id.action_search);
        if (search != null) {
            search.setVisible(true);
            SearchView searchView = (SearchView) search.getActionView();
            if (searchView != null) {
                AutoCompleteTextView searchTextView = searchView.findViewById(android.support.design.R.id.search_src_text);
                if (searchTextView != null) {
                    searchTextView.setHint(getResources().getString(R.string.hnt_abandoned_cart_search_value));
                    searchTextView.setTextSize(15);
                }
            }
        }
        MenuItem scan_barcode = menu.findItem(R.id.action_scan_barcode);
        if (scan_barcode != null) {
            scan_barcode.setVisible(false);
        }
        // Sort and refresh taps are handled by CartMenuItemListener, which returns false for any
        // other item.
        toolbar.setOnMenuItemClickListener(new CartMenuItemListener(this));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and connectionName are inherited fields. They, and the count and total views,
        // are set before the base class's onCreateView runs.
        rootView = inflater.inflate(R.layout.fragment_list_orders_abandoned, container, false);

        connectionName = rootView.findViewById(R.id.connection_name);
        totalText = rootView.findViewById(R.id.tvAbandonedCartsTotalsSum);
        countText = rootView.findViewById(R.id.tvAbandonedCartsCount);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On becoming visible again, the saved filters are restored first, and then the
            // presenter decides whether a reload is needed.
            presenter.restoreFilters();
            ((ParentActivity) getActivity()).drawerMenu.setCheckedItem(R.id.item_abandoned_cart);
            presenter.reloadIfAccountChanged();
            if (MainApp.getInstance().isTwoPane()) {
                // In two-pane mode the detail pane is refilled with the selected cart, or with the
                // first cart if none is selected.
                adapter.selectDefaultCart();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedState) {
        // The presenter must exist before the adapter, because the adapter holds the presenter's
        // own cart list, not a copy. Both therefore see the same entries.
        presenter = new CartListPresenter(this);

        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CartsAdapter(getActivity(), ((CartListPresenter) presenter).getCarts());
        recyclerView.setAdapter(adapter);
        // Sets the swipe library's single mode; swiping itself is switched off for each row in
        // CartViewHolder.
        adapter.setMode(Attributes.Mode.Single);
        presenter.restoreFilters();
        super.onViewCreated(view, savedState);

        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_abandoned_carts));
        }
        ((ParentActivity) getActivity()).drawerMenu.setCheckedItem(R.id.item_abandoned_cart);
        ((TextView) rootView.findViewById(R.id.bottom_title)).setText(activity.getResources().getString(R.string.strcln_abandoned_carts));
    }

    @Override
    public void refreshList() {
        // Rebinds every row. It is used after bulk changes, such as a page of carts being appended
        // or the list being cleared.
        adapter.notifyDataSetChanged();
    }

}
