/*
 * Holds the filter state of a list screen: date preset or custom range, search text, sort choice
 * and customer flags. It turns view events into loads. loadData resets paging and calls the
 * subclass's fetchPage, and onScrolled asks for further pages near the end of the list.
 * onFilterChanged and reloadIfAccountChanged reload only when the connection's filter or id
 * differs from what the last load used. Date choices are saved in preferences under date_filter,
 * date_filter_from and date_filter_to, and restoreFilters reads them back. Some paths also cast
 * the view to Fragment or FilterableListFragment.
 */
package com.tordabex.base2;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.ModuleVersionChecker;
import com.tordabex.base.BasePresenter;
import com.tordabex.base.BaseView;
import com.tordabex.customers.list.CustomersListFragment;
import com.tordabex.dashboard.DashboardFragment;
import com.tordabex.dashboard.DateRangePickerDialog;
import com.tordabex.orders.list.OrdersFragment;
import com.tordabex.preferences.PreferenceController;
import com.tordabex.products.list.ProductListFragment;
import com.tordabex.sort.SortOption;
import com.tordabex.util.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public abstract class FilterablePresenter extends BasePresenter implements DateRangePickerDialog.DateRangeListener {
    protected String dateFrom;
    private long dateFromMillis;
    private long dateToMillis;
    protected String dateTo;
    protected boolean showNotRegistered;
    protected boolean showWithoutOrders;
    protected ArrayList<SortOption> sortItems = new ArrayList<>();
    protected PreferenceController preferences;
    /**
     * Index into the dashboard_spinner options. Index 11 is the custom range whose ends are
     * dateFromMillis and dateToMillis.
     */
    protected int dateFilterIndex = 0;
    protected String searchQuery = "";
    public FilterableView filterableView;
    protected SortOption selectedSort;
    protected int totalItems;
    protected String lastSearch = "";
    /**
     * Statuses used by the last loadData; onFilterChanged compares the current statuses with this
     * value.
     */
    private String lastStatuses;
    private int lastItemCount = 0;
    /**
     * Paging gate for onScrolled. firstLoad stays true until the item count grows past
     * lastItemCount, so each page that arrives unlocks at most one further request.
     */
    private boolean firstLoad = true;
    /**
     * Reset by loadData and checked by isFetchInProgress.
     */
    public int pendingRequests = 0;
    private String[] spinnerOptions;
    protected String fragmentTag = "abandonedCartFragment";




    public FilterablePresenter(BaseView filterableView) {
        super(filterableView);
        // The view is cast, so it must implement FilterableView. setupViews runs inside this
        // constructor, before any subclass field initializers have run.
        this.filterableView = (FilterableView) filterableView;
        showConnectionName();
        setupViews();
    }

    private String formatDateRange() {
        // Formats both ends as day, short month and year, joined by a dash with two spaces on each
        // side.
        SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        String endDate = "";
        String startDate = "";
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(dateFromMillis);
        startDate = df.format(c.getTime());
        c.setTimeInMillis(dateToMillis);
        endDate = df.format(c.getTime());
        return startDate + "  —  " + endDate;
    }

    private void showConnectionName() {
        if (MainApp.getInstance().getCurrentConnection() != null) {
            filterableView.setConnectionName(MainApp.getInstance().getCurrentConnection().storeTitle);
        }
    }

    @Override
    public void onRangeSelected(long fromDate, long toDate) {
        dateFromMillis = fromDate;
        dateToMillis = toDate;
        // The MM/dd/yyyy strings are updated even when the check below rejects the range.
        dateFrom = DateFormat.format("MM/dd/yyyy", new Date(fromDate)).toString();
        dateTo = DateFormat.format("MM/dd/yyyy", new Date(toDate)).toString();
        // only a range with both ends set becomes the custom date filter
        if (fromDate != 0 && toDate != 0) {
            dateFilterIndex = 11;
            getPreferences().setInt("date_filter", dateFilterIndex);
            filterableView.setDateLabel(formatDateRange());
            getPreferences().setLong("date_filter_from", fromDate);
            getPreferences().setLong("date_filter_to", toDate);
            loadData();
        }
    }

    @Override
    public void loadData() {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            return;
        }
        // Recorded before fetching so that onFilterChanged can later tell whether the statuses
        // changed.
        lastStatuses = MainApp.getInstance().getCurrentConnection().orderStatuses;
        // Paging state restarts at the first page.
        pendingRequests = 0;
        firstLoad = true;
        lastItemCount = 0;
        resetView();
        // periodIndex holds the connection id of the last load; a new id also refreshes the store
        // name.
        if (periodIndex != MainApp.getInstance().getCurrentConnection().connectionId) {
            periodIndex = MainApp.getInstance().getCurrentConnection().connectionId;
            filterableView.setConnectionName(MainApp.getInstance().getCurrentConnection().storeTitle);
        }
        fetchPage();
    }

    public abstract void fetchPage();

    void selectDateFilter(int index) {
        // choosing the current preset again only closes the dialog
        if (dateFilterIndex == index && index != 11) {
            filterableView.dismissDateDialog();
            return;
        }
        // For the custom range only the picker opens; the index and dates change later, in
        // onRangeSelected.
        if (index == 11) {
            filterableView.showDateRange(dateFromMillis, dateToMillis);
        } else {
            dateFilterIndex = index;
            getPreferences().setInt("date_filter", dateFilterIndex);
            HashMap<String, String> dateRange = AppHelper.getInstance().getDateRangeById(dateFilterIndex, null);
            // A null range keeps the previous dateFrom and dateTo.
            if (dateRange != null) {
                dateFrom = dateRange.get("date_from");
                dateTo = dateRange.get("date_to");
            }
        }
        // spinnerOptions must already be loaded, which showDateDialog does. setDateLabel reloads
        // when the text changes, so choosing a new preset triggers loadData here.
        filterableView.setDateLabel(spinnerOptions[index]);
        filterableView.dismissDateDialog();
    }

    public void onFilterChanged() {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            return;
        }
        // The orders list loads the pending status itself; the other lists load the saved filter.
        if (MainApp.getInstance().getPendingStatusFilter() != null && !lastSearch.equals(filterableView instanceof OrdersFragment ? MainApp.getInstance().getPendingStatusFilter() : MainApp.getInstance().getCurrentConnection().orderStatuses)) {
            loadData();
        } else if (lastStatuses != null && MainApp.getInstance().getCurrentConnection() != null && !lastStatuses.equals(MainApp.getInstance().getCurrentConnection().orderStatuses)) {
            loadData();
        } else if ((filterableView instanceof CustomersListFragment || filterableView instanceof DashboardFragment) && (
                MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers != (showNotRegistered ? 1 : 0) ||
                MainApp.getInstance().getCurrentConnection().showCustomerWithoutOrders != (showWithoutOrders ? 1 : 0))) {
            loadData();
        }  else if ((filterableView instanceof ProductListFragment || filterableView instanceof OrdersFragment) && MainApp.getInstance().getCurrentConnection().showNotRegisteredCustomers != (showNotRegistered ? 1 : 0)) {
            loadData();
        }
    }

    public void onResume() {
    }

    public void warnIfNoCriteria() {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            return;
        }
        // "-1" marks that no criteria are chosen.
        if (MainApp.getInstance().getCurrentConnection().orderStatuses.equals("-1")) {
            filterableView.showSnackbar(MainApp.getInstance().getString(R.string.choose_some_criteria_in_filter));
        }
    }

    public boolean isFetchInProgress() {
        // True only while a task exists, is not finished, has pending requests and belongs to the
        // current connection id. Otherwise periodIndex moves to the current id, and a running task
        // is cancelled.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && pendingRequests > 0 && MainApp.getInstance().getCurrentConnection() != null && periodIndex == MainApp.getInstance().getCurrentConnection().connectionId) {
            return true;
        } else {
            periodIndex = MainApp.getInstance().getCurrentConnection().connectionId;
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
                active = true;
            }
        }
        return false;
    }

    void refreshList() {
        loadData();
    }

    public void onFilterPressed() {
        filterableView.showStatusFilter();
    }

    public void onReloadRequested() {
        loadData();
    }

    public void setupViews() {

    }

    public void onSortPressed() {
        if (MainApp.getInstance().getCurrentConnection() == null) {
            return;
        }
        ModuleVersionChecker moduleVersionChecker = ModuleVersionChecker.getInstance();
        // Sorting needs module version 5005 or later; older modules get an update prompt instead
        // of the dialog.
        if (!moduleVersionChecker.meetsMinVersion(5005)) {
            moduleVersionChecker.showRequiresUpdate(((Fragment) filterableView).getActivity(), MainApp.getInstance(), 5005);
            return;
        }

        filterableView.showSortDialog();

    }

    public PreferenceController getPreferences() {
        if (preferences == null) {
            preferences = new PreferenceController(MainApp.getInstance());
        }
        return preferences;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    ArrayList<SortOption> getSortItems() {
        return sortItems;
    }

    String[] getSpinnerOptions() {
        if (spinnerOptions == null) {
            // Loaded once from the activity's resources, so on the first call the view must be a
            // FilterableListFragment attached to an activity.
            spinnerOptions = ((FilterableListFragment) filterableView).getActivity().getResources().getStringArray(R.array.dashboard_spinner);
        }
        return spinnerOptions;
    }



    public void restoreFilters() {
        PreferenceController prefs = PreferenceController.getInstance();
        dateFilterIndex = prefs.getInt("date_filter");
        // A stored -1 falls back to index 0.
        if (dateFilterIndex == -1) {
            dateFilterIndex = 0;
        }
        // The custom range is rebuilt from the two stored millisecond values; presets recompute
        // their dates from the index.
        if (dateFilterIndex == 11) {
            dateFromMillis = prefs.getLong("date_filter_from");
            dateToMillis = prefs.getLong("date_filter_to");
            dateFrom = DateFormat.format("MM/dd/yyyy", new Date(dateFromMillis)).toString();
            dateTo = DateFormat.format("MM/dd/yyyy", new Date(dateToMillis)).toString();
            filterableView.setDateLabel(formatDateRange());
        } else {
            HashMap<String, String> dateRange = AppHelper.getInstance().getDateRangeById(dateFilterIndex, null);
            if (dateRange != null) {
                dateFrom = dateRange.get("date_from");
                dateTo = dateRange.get("date_to");
            }
            filterableView.setDateLabel(getSpinnerOptions()[dateFilterIndex]);
        }
    }

    void openDateDialog() {
        filterableView.showDateDialog();
    }

    public void onSortSelected(SortOption sortItem) {
        if (sortItem == null) {
            return;
        }
        // selectedSort must be set. Choosing the same key and direction again does nothing.
        if (selectedSort.getKey().equals(sortItem.getKey()) && selectedSort.isAscending() == sortItem.isAscending()) {
            return;
        }
        // The existing selectedSort object is updated in place, then the list reloads from the
        // first page before the dialog closes.
        selectedSort.setAscending(sortItem.isAscending());
        selectedSort.setKey(sortItem.getKey());
        selectedSort.setLabel(sortItem.getLabel());
        loadData();
        filterableView.dismissSortDialog();
    }

    void onScrolled(int dy) {
        // Only downward scrolls are considered.
        if (dy > 0) {
            int visibleItemCount = filterableView.getChildCount();
            int pastVisibleItems = filterableView.getFirstVisiblePosition();
            int totalItemCount = filterableView.getItemCount();
            // Example: after loadData, lastItemCount is 0. The first page gives 20 items, which
            // unlocks paging with lastItemCount 20. With 8 rows visible and the first visible at
            // 8, 20-8=12 <= 13, and if totalItems is 50 the next page is fetched and paging locks
            // again. While that page loads, the count stays at 20 and is not above lastItemCount,
            // so no second fetch starts.
            if (firstLoad && totalItemCount > lastItemCount) {
                firstLoad = false;
                lastItemCount = totalItemCount;
            }
            // fetch the next page when the list is scrolled near its end
            if (!firstLoad && totalItemCount - visibleItemCount <= (pastVisibleItems + 5) && totalItems > totalItemCount) {
                fetchPage();
                firstLoad = true;
            }
        }
    }

    public boolean reloadIfAccountChanged() {
        // Reloads when the current connection's id differs from periodIndex, and returns whether
        // it did.
        if (MainApp.getInstance().getCurrentConnection() != null && MainApp.getInstance().getCurrentConnection().connectionId != periodIndex) {
            periodIndex = MainApp.getInstance().getCurrentConnection().connectionId;
            loadData();
            return true;
        }
        return false;
    }
}
