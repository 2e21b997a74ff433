/*
 * Base screen for lists that can be filtered by order status, date preset or custom range, search
 * text and sort order. It binds its views, then hands each user action to a FilterablePresenter
 * through small listener classes. The presenter calls back through the FilterableView methods to
 * show dialogs, labels, the list and loading state. Results from the status dialog come back
 * through onActivityResult. There they are normalised, written to the current connection and its
 * stored row, and passed to the presenter, which decides whether to reload. The presenter field
 * must be set before the options menu is built and before any listener fires, since both read it.
 */
package com.tordabex.base2;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.OnePaneActivity;
import com.tordabex.base.BaseFragment;
import com.tordabex.connection.dialogs.OrdersStatusesDialog;
import com.tordabex.customers.list.CustomersListFragment;
import com.tordabex.dashboard.DashboardFragment;
import com.tordabex.dashboard.DateRangePickerDialog;
import com.tordabex.database.StoreDao;
import com.tordabex.orders.list.OrdersFragment;
import com.tordabex.products.list.ProductListFragment;
import com.tordabex.sort.SortableAdapter;
import com.tordabex.util.ConnectionErrorHandler;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import timber.log.Timber;

import java.lang.reflect.Field;

public abstract class FilterableListFragment extends BaseFragment implements FilterableView {

    protected TextView connectionName;
    /**
     * Date preset dialog, built on the first showDateDialog call and reused after that.
     */
    protected Dialog spinnerDialog;
    /**
     * Request code set on the status dialog's target fragment; onActivityResult ignores results
     * that carry any other code.
     */
    protected final int requestCode = 123;
    /**
     * Read by the three paging metrics below. It is never assigned in this class, so it must be
     * set before the scroll listener first fires.
     */
    protected LinearLayoutManager layoutManager;
    protected TextView dateSpinner;
    /**
     * Rebuilt on each showSortDialog call and kept so that dismissSortDialog can close it.
     */
    protected AlertDialog sortDialog;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefresh;
    protected MenuItem filterItem;
    protected SearchView searchView;
    protected AutoCompleteTextView searchText;
    protected ProgressBar loadingSpinner;
    public FilterablePresenter presenter;








    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Looks up each view by id in rootView. An id missing from a subclass layout gives null,
        // which the later null checks allow for dateSpinner, recyclerView and connectionName, but
        // not for swipeRefresh or loadingSpinner.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.main_view);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
        progressBar = (SmoothProgressBar) rootView.findViewById(R.id.progress_bar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        dateSpinner = (TextView) rootView.findViewById(R.id.spinner_date);
        connectionName = (TextView) rootView.findViewById(R.id.connection_name);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // In one-pane mode the activity is cast to OnePaneActivity to enable the drawer toggle; in
        // two-pane mode the action bar is left as it is.
        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((OnePaneActivity) getActivity()).drawerToggle.setDrawerIndicatorEnabled(true);
            ((OnePaneActivity) getActivity()).drawerToggle.syncState();
        }

        if (dateSpinner != null) {
            dateSpinner.setOnClickListener(new DateSpinnerClickListener(this));
        }

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new ListScrollListener(this));
        }

        swipeRefresh.setColorSchemeResources(R.color.color_primary);
        // 250 is the pull distance, in pixels, needed to start a refresh.
        swipeRefresh.setDistanceToTriggerSync(250);
        swipeRefresh.setOnRefreshListener(new PullRefreshListener(this));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item is read from the toolbar's own menu, not from the menu argument, so the
        // toolbar must already carry action_search.
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        ImageView searchIconView = (ImageView) searchView.findViewById(android.support.design.R.id.search_button);

        searchIconView.setImageResource(R.drawable.action_search);
        setupSearchView();
        updateFilterIcon();
    }

    @Override
    public void showStatusFilter() {
        // Without a current connection an error is shown instead of the dialog.
        if (MainApp.getInstance().getCurrentConnection() == null) {
            new ConnectionErrorHandler(getActivity(), getActivity()).showError(1555561);
            return;
        }
        FragmentManager fm = getFragmentManager();
        // A dialog already added under this tag is shown again, rather than adding a second copy.
        Fragment fPrev = fm.findFragmentByTag("OrdersStatusesDialog");
        FragmentTransaction fmt = fm.beginTransaction();
        if (fPrev == null) {
            OrdersStatusesDialog filterDialog = new OrdersStatusesDialog();
            filterDialog.connection = MainApp.getInstance().getCurrentConnection();
            // Targeting this fragment with requestCode routes the dialog's result to
            // onActivityResult below.
            filterDialog.setTargetFragment(this, requestCode);
            filterDialog.fromPrefs = true;
            // Each stored flag of 1 becomes true in the dialog; any other value becomes false.
            filterDialog.setWithOrders(MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 1);
            filterDialog.setNotRegistered(MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers == 1);
            fmt.add(filterDialog, "OrdersStatusesDialog");
        } else {
            fmt.show(fPrev);
        }
        fmt.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return;
        }
        // A missing key leaves the empty string.
        String statusIds = "";
        if (data.getExtras().containsKey("ordersStatuses")) {
            statusIds = data.getStringExtra("ordersStatuses");
        }

        // With module version 5011 or later, "-1" and the empty string swap: a result of "" is
        // stored as "-1", and "-1" is stored as "". Both customer flags are also taken from the
        // result, defaulting to false, which is stored as 0. Older modules only map "-1" to "".
        if (ModuleVersionChecker.getInstance().meetsMinVersion(5011)) {
            if (statusIds.equals("-1")) {
                statusIds = "";
            } else if (statusIds.equals("")) {
                statusIds = "-1";
            }
            MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers = data.getBooleanExtra("notRegisteredCustomer", false) ? 1 : 0;
            MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders =  data.getBooleanExtra("customerWithOrders", false) ? 1 : 0;
        } else if (statusIds.equals("-1")) {
            statusIds = "";
        }

        // This runs before the assignment below, while orderStatuses still holds the previous
        // value.
        if (!MainApp.getInstance().getCurrentConnection().orderStatuses.equals(statusIds)) {
            MainApp.getInstance().setInBackground(true);
        }
        MainApp.getInstance().getCurrentConnection().orderStatuses = statusIds;

        // On customer and dashboard screens, "-1" with customers-without-orders off selects
        // nothing, so the defaults are restored: empty statuses and both flags set to 1.
        if ((this instanceof CustomersListFragment || this instanceof DashboardFragment) && MainApp.getInstance().getCurrentConnection().orderStatuses.equals("-1") && MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 0) {
            showSnackbar(getContext().getResources().getString(R.string.the_default_value_is_set));
            MainApp.getInstance().getCurrentConnection().orderStatuses = "";
            MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers = 1;
            MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders = 1;
        } else if ((this instanceof ProductListFragment || this instanceof OrdersFragment) && MainApp.getInstance().getCurrentConnection().orderStatuses.equals("-1")) {
            showSnackbar(getContext().getResources().getString(R.string.choose_some_criteria_in_filter));
        }

        // Saves the current status list and the two current flags.
        ContentValues cv = new ContentValues();
        cv.put("order_statuses", MainApp.getInstance().getCurrentConnection().orderStatuses);
        cv.put("show_not_registered_customers", MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers);
        cv.put("show_customer_without_orders", MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders);
        // The stored row is chosen by the connection id, so it matches the in-memory values set
        // above.
        new StoreDao(getContext()).updateValues(cv, MainApp.getInstance().getCurrentConnection().connectionId);

        // Called only after the connection fields are final, because onFilterChanged compares them
        // with the values the last load used.
        presenter.
                onFilterChanged();
        updateFilterIcon();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment becomes visible, the date filter is read back from preferences.
        // restoreFilters sets the label, which reloads the data if the label text changed.
        if (!hidden) {
            presenter.restoreFilters();
            updateFilterIcon();
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        // This action bar setup runs when the fragment is hidden as well as when it is shown.
        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((OnePaneActivity) getActivity()).drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    public void updateFilterIcon() {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            return;
        }
        // Does nothing while filterItem is null; it is not assigned in this class.
        if (filterItem == null) {
            return;
        }

        // && binds tighter than ||: either a pending status filter on the orders screen, or a non-empty
        // status list.
        boolean statusesFilterExists = MainApp.getInstance().getPendingStatusFilter() != null && this instanceof OrdersFragment || requiresFilter();
        ModuleVersionChecker.getInstance().meetsMinVersion(5011);
        // On the customers screen this flag alone decides the icon and overrides the status check.
        // A value of 1 shows the filtered icon even with no statuses; 0 shows the plain icon even
        // when statuses are set.
        if (this instanceof CustomersListFragment && MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 1) {
            statusesFilterExists = true;
        } else if (this instanceof CustomersListFragment && MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders == 0) {
            statusesFilterExists = false;
        }
        if (statusesFilterExists) {
            filterItem.setIcon(MainApp.getInstance().getResources().getDrawable(R.drawable.ic_action_filtered));
        } else {
            filterItem.setIcon(MainApp.getInstance().getResources().getDrawable(R.drawable.ic_action_filter));
        }
    }

    public boolean requiresFilter() {
        // True for any non-empty list, including the "-1" marker. It expects a current connection.
        return !TextUtils.isEmpty(MainApp.getInstance().getCurrentConnection().orderStatuses);
    }

    @Override
    public void setConnectionName(String name) {
        if (connectionName != null) {
            connectionName.setText(name);
        }
    }

    /**
     * Does nothing when there is no label view. A reload happens only when the label text changes.
     */
    @Override
    public void setDateLabel(String label) {
        // The reload starts before the new text is shown, so the caller must already have updated
        // the presenter's dates.
        if (dateSpinner != null && !dateSpinner.getText().equals(label)) {
            presenter.loadData();
        }
        if (dateSpinner != null) {
            dateSpinner.setText(label);
        }
    }

    public FilterablePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void dismissSortDialog() {
        // Before the first showSortDialog, sortDialog is null; the resulting exception is only
        // logged.
        try {
            sortDialog.dismiss();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void showSortDialog() {
        // The shared sort list is emptied, and onResume runs, before the adapter is built over
        // that same list object.
        if (presenter.getSortItems() != null) {
            presenter.getSortItems().clear();
        }
        presenter.onResume();
        SortableAdapter adapter = new SortableAdapter(getActivity(), R.layout.sorting_dialog_item, presenter.getSortItems(), this, getTag(), presenter);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        View v = View.inflate(getActivity(), R.layout.listview_dialog, null);
        ListView list = (ListView) v.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setEnabled(false);
        alertDialogBuilder.setView(v);
        alertDialogBuilder.setTitle(getActivity().getResources().getString(R.string.action_sort_by));
        alertDialogBuilder.setCancelable(true);
        sortDialog = alertDialogBuilder.create();
        sortDialog.show();
    }

    @Override
    public int getChildCount() {
        return layoutManager.getChildCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getItemCount() {
        return layoutManager.getItemCount();
    }

    @Override
    public void hideLoading() {
        loadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDateDialog() {
        // Built once. The check position of -1 leaves no row checked, and each tap goes to
        // SortChoiceListener with the row index.
        if (spinnerDialog == null) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, presenter.getSpinnerOptions());
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
            builderSingle.setSingleChoiceItems(arrayAdapter, -1, new SortChoiceListener(this));
            spinnerDialog = builderSingle.create();
        }
        spinnerDialog.show();
    }

    @Override
    public void dismissDateDialog() {
        try {
            // Before the first showDateDialog, spinnerDialog is null; the exception is only
            // logged.
            spinnerDialog.dismiss();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void hideList() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showList() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showDateRange(long dateFromMillis, long dateToMillis) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // A dialog the activity's fragment manager already holds is reused, with its initial range
        // reset. The presenter is set as listener when the dialog is created, so chosen ranges
        // reach onRangeSelected.
        DateRangePickerDialog dateFilterDialog = (DateRangePickerDialog) fm.findFragmentByTag("DateRangeDialog");
        FragmentTransaction ft = fm.beginTransaction();
        if (dateFilterDialog == null) {
            dateFilterDialog = new DateRangePickerDialog();
            dateFilterDialog.setInitialRange(dateFromMillis, dateToMillis);
            dateFilterDialog.setListener(presenter);
            ft.add(dateFilterDialog, "DateRangeDialog");
        } else {
            dateFilterDialog.setInitialRange(dateFromMillis, dateToMillis);
            ft.show(dateFilterDialog);
        }
        ft.commit();
    }

    private void setupSearchView() {
        if (searchView == null) {
            return;
        }
        searchView.setIconifiedByDefault(true);
        searchView.setOnCloseListener(new SearchCloseListener(this));
        searchView.setOnQueryTextListener(new SearchTextListener(this));
        searchText = (AutoCompleteTextView) searchView.findViewById(android.support.design.R.id.search_src_text);
        // Text and hint colours differ between two-pane and one-pane layouts.
        if (MainApp.getInstance().isTwoPane()) {
            searchText.setHintTextColor(MainApp.getInstance().getResources().getColor(R.color.layout_background));
            searchText.setTextColor(MainApp.getInstance().getResources().getColor(R.color.solid_black));
        } else {
            searchText.setHintTextColor(MainApp.getInstance().getResources().getColor(R.color.hint_color));
            searchText.setTextColor(MainApp.getInstance().getResources().getColor(R.color.white));
        }
        // set cursor color for search text
        try {
            // Reflection on a private TextView field. If the field is absent, the exception is
            // only logged and the default cursor stays.
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            cursorDrawableRes.set(searchText, 0); //This sets the cursor resource ID to 0

        } catch (Exception e) {
            Timber.e(e);
        }
        // A query still held by the presenter is restored by expanding the search view and
        // refilling its text.
        if (!TextUtils.isEmpty(presenter.getSearchQuery())) {
            searchView.setIconified(false);
            searchText.setText(presenter.getSearchQuery());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the fragment stops, the presenter is asked to cancel its task.
        if (presenter != null) {
            presenter.cancelTask();
        }
    }

    @Override
    public void stopRefreshing() {

    }
}
