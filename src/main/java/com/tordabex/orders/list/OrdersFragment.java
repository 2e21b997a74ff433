/*
 * Shows the orders list screen and acts as the view for OrdersListPresenter. onViewCreated must
 * create the presenter before the adapter, because the adapter is built on presenter.getOrders()
 * and so shares the list that the presenter and OrdersLoadTask change. The notify methods here
 * turn those list changes into adapter events. Toolbar actions go through ToolbarMenuListener to
 * the presenter, long-press popup items go to onMenuItemClick, and showing the fragment again
 * reloads or refilters the list.
 */
package com.tordabex.orders.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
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
import com.tordabex.ModuleVersionChecker;
import com.tordabex.ParentActivity;
import com.tordabex.base.OrderCallback;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.orders.OrderModel;
import com.tordabex.query.QueryOptions;
import com.tordabex.util.ResponseParser;
import android.support.v7.widget.DividerItemDecoration;
import com.daimajia.swipe.util.Attributes;

public class OrdersFragment extends FilterableListFragment implements
        OrdersView, PopupMenu.OnMenuItemClickListener, OrderCallback {

    private OrdersAdapter adapter;
    private TextView connectionNameView;
    private TextView countView;
    private TextView totalsSumView;

    /**
     * No scanner is opened here; ModuleVersionChecker is asked to show its requires-update prompt
     * instead.
     */
    @Override
    public void launchScanner() {
        ModuleVersionChecker.getInstance().showRequiresUpdate(activity, activity, 5008);
    }

    /**
     * Expands the search view, submits the phrase at once (the true flag), then drops focus from
     * the field.
     */
    @Override
    public void setSearchQuery(String phrase) {
        searchView.setIconified(false);
        searchView.setQuery(phrase, true);
        searchView.clearFocus();
    }

    @Override
    public void setConnectionName(String connectionName) {
        connectionNameView.setText(connectionName);
    }

    @Override
    public void setCountText(String totalOrders) {
        countView.setText(totalOrders);
    }

    @Override
    public void notifyLoadingRowAdded() {
        // Called just after a null footer is appended. Example: 20 orders plus the footer gives
        // size 21, so item 20 is inserted.
        adapter.notifyItemInserted(((OrdersListPresenter) presenter).getOrders().size() - 1);
    }

    @Override
    public void selectFirstItem() {
        // Nothing is opened before the adapter exists or while the list is empty.
        if (adapter == null || adapter.getItemCount() <= 0) return;
        adapter.openFirstOrder();
    }

    @Override
    public void refreshItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Builds its items on the toolbar's own menu, not on the one passed in, and clears it first so
     * repeated calls do not add items twice. Filter, sorting and search are shown, while ordered
     * products and barcode scanning are hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu = toolbar.getMenu();
        menu.clear();

        menuInflater.inflate(R.menu.top_menu, menu);

        this.filterItem = menu.findItem(R.id.action_filter);
        if (this.filterItem != null) {
            this.filterItem.setVisible(true);
        }

        MenuItem orderedProducts = menu.findItem(R.id.action_ordered_products);
        if (orderedProducts != null) {
            orderedProducts.setVisible(false);
        }

        MenuItem sort = menu.findItem(R.id.action_sorting);
        if (sort != null) {
            sort.setVisible(true);
        }

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);

            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            if (searchView != null) {
                // The search field is found by the support library's id to give it the order
                // search hint and a 15 text size.
                AutoCompleteTextView mSearchAutoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(android.support.design.R.id.search_src_text);
                if (mSearchAutoCompleteTextView != null) {
                    mSearchAutoCompleteTextView.setHint(R.string.hnt_order_search_value);

                    mSearchAutoCompleteTextView.setTextSize(15);
                }
            }
        }

        MenuItem scanBarcode = menu.findItem(R.id.action_scan_barcode);
        if (scanBarcode != null) {
            scanBarcode.setVisible(false);
        }

        // Toolbar taps are routed through ToolbarMenuListener to the presenter.
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The count and totals views are looked up from this layout before the base class's
        // onCreateView runs.
        rootView = layoutInflater.inflate(R.layout.fragment_list_orders_abandoned, viewGroup, false);

        connectionNameView = (TextView) rootView.findViewById(R.id.connection_name);
        totalsSumView = (TextView) rootView.findViewById(R.id.tvAbandonedCartsTotalsSum);
        countView = (TextView) rootView.findViewById(R.id.tvAbandonedCartsCount);

        super.onCreateView(layoutInflater, viewGroup, bundle);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((ParentActivity) getActivity()).drawerMenu.setCheckedItem(R.id.item_orders);
            // A changed account triggers a full reload; otherwise only the current filters are
            // applied again.
            if (!this.presenter.reloadIfAccountChanged()) {
                this.presenter.onFilterChanged();
            }

            // The two-pane mode opens the first order so the detail pane is not left empty.
            if (MainApp.getInstance().isTwoPane()) {
                this.adapter.openFirstOrder();
            }

            if (MainApp.getInstance().getCurrentConnection() == null) {
                return;
            }

            // An orderStatuses value of "-1" on the current connection shows a snackbar asking to
            // choose filter criteria.
            if (MainApp.getInstance().getCurrentConnection().orderStatuses.equals("-1")) {

                String message = MainApp.getInstance().getString(R.string.choose_some_criteria_in_filter);
                showSnackbar(message);
            }
        }
    }

    /**
     * Every popup item runs searchOrders. ItemLongClickListener has already set the search query
     * to the pressed order's customer email.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        OrdersListPresenter presenter = (OrdersListPresenter) this.presenter;
        presenter.searchOrders();

        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        // The presenter must exist before the adapter below, which takes its order list.
        this.presenter = new OrdersListPresenter(this);

        this.recyclerView.setHasFixedSize(false);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        this.recyclerView.addItemDecoration(itemDecoration);

        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);

        OrdersListPresenter presenter = (OrdersListPresenter) this.presenter;
        // false selects plain rows, not cards.
        adapter = new OrdersAdapter(getActivity(), presenter.getOrders(), false);
        // Makes long-press menus possible; OrdersAdapter wires them only when this listener is
        // set.
        adapter.setMenuItemClickListener(this);

        this.recyclerView.setAdapter(adapter);
        this.adapter.setMode(Attributes.Mode.Single);

        // Filters are restored before the base class's onViewCreated runs.
        this.presenter.restoreFilters();

        super.onViewCreated(view, bundle);

        if (!MainApp.getInstance().isTwoPane()) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setTitle(MainApp.getInstance().getResources().getString(R.string.title_orders));
        }

        ((ParentActivity) getActivity()).drawerMenu.setCheckedItem(R.id.item_orders);

        // A push opens the list with the order's id: that order opens as a row tap opens it.
        if (bundle == null && getArguments() != null && getArguments().getInt("id") > 0) {
            // Setting focusOrderId makes openFirstOrder skip and lets binding highlight this
            // order's row once it loads. A non-null bundle means the fragment was recreated, so
            // the order is not opened again.
            adapter.focusOrderId = getArguments().getInt("id");
            adapter.showOrderDetails(new OrderModel(adapter.focusOrderId));
        }
    }

    @Override
    public void refreshList() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void setTotalsSum(String totals) {
        totalsSumView.setText(ResponseParser.parseHtml(totals));
    }

    /**
     * Passes new query options to the presenter as an order event.
     */
    public void setFilter(QueryOptions options) {
        OrdersListPresenter presenter = (OrdersListPresenter) this.presenter;
        presenter.onOrderEvent(options);
    }

    @Override
    public void notifyLoadingRowRemoved() {
        // Called just after the footer is removed. Example: 21 entries drop to 20, so item 20, the
        // footer's old index, is removed.
        adapter.notifyItemRemoved(((OrdersListPresenter) this.presenter).getOrders().size());
    }

    /**
     * A single loaded order is handed to the presenter to update in the list.
     */
    @Override
    public void onOrderLoaded(OrderModel order) {
        OrdersListPresenter presenter = (OrdersListPresenter) this.presenter;
        presenter.updateOrder(order);
    }
}
