/*
 * Drives the store dashboard screen: four total tiles, per-status order cards, summary cards and a
 * two-series line chart of orders and customers. The presenter, and the load task working for it,
 * push data in through the StoreStatsView methods. onCreateView binds the views and onViewCreated
 * creates the presenter, so every view field must be bound before any of those methods runs. Taps
 * on tiles and status cards lead to orders, customers or products: the two-pane activity gets a
 * numeric target, and the one-pane activity gets a fragment name. Chart gesture callbacks clear
 * drag highlights and reset zoom.
 */
package com.tordabex.dashboard;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Magento.MobileAssistant.R;
import com.tordabex.MainApp;
import com.tordabex.OnePaneActivity;
import com.tordabex.ParentActivity;
import com.tordabex.TwoPaneActivity;
import com.tordabex.InfoCard;
import com.tordabex.base2.FilterableListFragment;
import com.tordabex.util.AppHelper;
import com.tordabex.util.ResponseParser;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view for StoreStatsPresenter, as the chart gesture listener and as the click
 * handler for the four total tiles.
 */
public class DashboardFragment extends FilterableListFragment implements OnChartGestureListener, View.OnClickListener, StoreStatsView {

    private TextView totalRevenueView;
    private TextView ordersNumberView;
    private TextView customersNumberView;
    private TextView productsNumberView;
    private LineChart chart;
    private LinearLayout averageLayout;
    private LinearLayout statusTotalsLayout;

    /**
     * Stores the given value as MainApp's pending status filter and then opens the orders screen,
     * the same target the orders tile uses in onClick.
     */
    final void selectStore(String storeName) {
        // The background flag is raised only when the value differs from the one already pending.
        // For example, a pending "complete" with storeName "complete" leaves the flag alone, while
        // a null pending value or "processing" sets it.
        if (MainApp.getInstance().getPendingStatusFilter() == null || ((MainApp.getInstance().getPendingStatusFilter() != null
                && !MainApp.getInstance().getPendingStatusFilter().equals(storeName)))) {
            MainApp.getInstance().setInBackground(true);
        }

        // The filter is stored in both cases, after the check, because the check must compare
        // against the previous value.
        MainApp.getInstance().setPendingStatusFilter(storeName);

        if (MainApp.getInstance().isTwoPane()) {
            ((TwoPaneActivity) getActivity()).showAccountError(1);
        } else {
            ((OnePaneActivity) getActivity()).showFragment("ordersFragment", null);
        }
    }

    /**
     * Each total setter passes the raw server string through ResponseParser.formatValue before
     * showing it.
     */
    @Override public void setTotalOrders(String totalOrders) {
        ordersNumberView.setText(ResponseParser.formatValue(totalOrders));
    }

    @Override public void setTotalRevenue(String totalRevenue) {
        totalRevenueView.setText(ResponseParser.formatValue(totalRevenue));
    }

    @Override public void setTotalCustomers(String totalCustomers) {
        customersNumberView.setText(ResponseParser.formatValue(totalCustomers));
    }

    /**
     * Removes the chart's data; the axis and data set styling is rebuilt on the next showStats
     * call.
     */
    @Override public void clearCharts() {
        chart.clear();
    }

    @Override public void setTotalProducts(String totalProducts) {
        productsNumberView.setText(ResponseParser.formatValue(totalProducts));
    }

    /**
     * Rebuilds the status card list from scratch, so cards from an earlier load never pile up.
     */
    @Override public void showOrderStatuses(List<OrderStatusTotalModel> statuses) {
        statusTotalsLayout.removeAllViews();

        // A single params object is reused for every card and mutated before each addView call.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Index 0 gets a 6px top margin; later cards get no top margin, relying on the 6px bottom
        // margin of the card above.
        for (int i = 0; i < statuses.size(); i++) {
            if (i == 0) {
                params.setMargins(6,6,6,6);
            } else {
                params.setMargins(6,0,6,6);
            }

            // Inflated without a parent; its layout params come from the addView call at the end
            // of the loop.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.status_totals_item, null, false);
            CardView itemView = (CardView) view.findViewById(R.id.card_item_view);
            TextView nameTextView = (TextView) view.findViewById(R.id.name);
            TextView totalTextView = (TextView) view.findViewById(R.id.total);
            TextView countTextView = (TextView) view.findViewById(R.id.count);

            // Passes 0 as the fallback color, and the check below treats 0 as "no color for this
            // code", so the layout's own text colors stay in place.
            int color = AppHelper.getColor(statuses.get(i).getCode(), 0);

            if (color != 0) {
                nameTextView.setTextColor(color);
                totalTextView.setTextColor(color);
            }

            nameTextView.setText(statuses.get(i).getName());
            totalTextView.setText(statuses.get(i).getTotal());
            countTextView.setText(statuses.get(i).getCount());

            // The status code, not the display name, is handed to the click listener to identify
            // which status was tapped.
            String statusTag = statuses.get(i).getCode();
            itemView.setOnClickListener(new ItemClickListener(this, statusTag));
            statusTotalsLayout.addView(view, params);
        }
    }

    /**
     * An empty list returns before clearing, so the earlier cards and the layout's visibility stay
     * as they were.
     */
    @Override public void showSummaryItems(List<InfoCard> averages) {
        if (averages.size() <= 0) return;

        averageLayout.removeAllViews();
        averageLayout.setVisibility(View.VISIBLE);

        for (int i = 0; i < averages.size(); i++) {
            InfoCard average = averages.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.info_card_item, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView value = (TextView) view.findViewById(R.id.value);
            title.setText(average.getTitle());
            value.setText(average.getValue());

            // Highlighted cards get the sales color only on the value text; the title keeps its
            // layout color.
            if (average.isHighlighted()) {
                value.setTextColor(ContextCompat.getColor(getActivity(), R.color.sales_color));
            }

            averageLayout.addView(view);
        }
    }

    /**
     * Clears only the summary cards; the status cards, totals and chart keep their content.
     */
    @Override public void showEmptyState() {
        averageLayout.removeAllViews();
    }


    /**
     * Drag highlighting is on (see showStats), so any gesture other than a single tap clears the
     * marker when it ends, while a marker picked by a tap stays visible.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP) {
            chart.highlightValues(null);
        }
    }

    /**
     * The remaining gesture callbacks are required by OnChartGestureListener and do nothing here.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
    }

    /**
     * Double tap resets any pinch or drag zoom; the null check covers a gesture arriving before
     * onCreateView has bound the chart.
     */
    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        if (chart != null) {
            chart.fitScreen();
        }
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onClick(View v) {
        // The same layout ids map to account errors in two-pane mode and to fragments otherwise. Orders
        // and revenue share a target in both modes.
        if (MainApp.getInstance().isTwoPane()) {
            // Ids not listed in either switch fall through with no action.
            switch (v.getId()) {
                case R.id.tvOrdersNumber_layout:
                case R.id.tvTotalRevenue_layout: {
                    ((TwoPaneActivity) getActivity()).showAccountError(1);
                    break;
                }
                case R.id.tvCustomersNumber_layout: {
                    ((TwoPaneActivity) getActivity()).showAccountError(2);
                    break;
                }
                // Products maps to target 5 in two-pane mode; customers uses 2, and orders and
                // revenue use 1.
                case R.id.tvProductsNumber_layout: {
                    ((TwoPaneActivity) getActivity()).showAccountError(5);
                    break;
                }
            }
        } else {
            switch (v.getId()) {
                case R.id.tvOrdersNumber_layout:
                case R.id.tvTotalRevenue_layout: {
                    ((OnePaneActivity) getActivity()).showFragment("ordersFragment", null);
                    break;
                }
                case R.id.tvCustomersNumber_layout: {
                    ((OnePaneActivity) getActivity()).showFragment("customersFragment", null);
                    break;
                }
                // Only the products path marks a pending refresh, and it sets the mark before
                // showing the fragment.
                case R.id.tvProductsNumber_layout: {
                    ((OnePaneActivity) getActivity()).setPendingRefresh(true);
                    ((OnePaneActivity) getActivity()).showFragment("productsFragment", null);
                    break;
                }
            }
        }
    }

    /**
     * Works on the fragment's own toolbar menu instead of the passed-in menu. It clears the
     * toolbar menu and inflates it again on every call, so items do not duplicate.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Menu menuTop = toolbar.getMenu();
        menuTop.clear();
        inflater.inflate(R.menu.top_menu, menuTop);
        filterItem = menuTop.findItem(R.id.action_filter);
        // Each lookup is null-checked, so top_menu may lack any of these items; on this screen the
        // filter is the only one left visible.
        if (filterItem != null) {
            filterItem.setVisible(true);	// show the icon
        }

        MenuItem itemOderedProd = menuTop.findItem(R.id.action_ordered_products);
        if (itemOderedProd != null) {
            itemOderedProd.setVisible(false);
        }

        MenuItem sortingItem = menuTop.findItem(R.id.action_sorting);
        if (sortingItem != null) {
            sortingItem.setVisible(false);
        }

        MenuItem searchItem = menuTop.findItem(R.id.action_search);

        if (searchItem != null) {
            searchItem.setVisible(false);
        }

        MenuItem action_scan_barcode = menuTop.findItem(R.id.action_scan_barcode);
        if (action_scan_barcode != null) {
            action_scan_barcode.setVisible(false);
        }

        // The base class receives the toolbar menu rather than the original menu argument.
        super.onCreateOptionsMenu(menuTop, inflater);

        // Set after super so this listener is the one in place once the call returns.
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and connectionName are inherited fields, filled here before the base class
        // runs.
        rootView = inflater.inflate(R.layout.dashboard_fragment, container, false);

        connectionName = (TextView) rootView.findViewById(R.id.connection_name);
        totalRevenueView = (TextView) rootView.findViewById(R.id.tvTotalRevenue);
        ordersNumberView = (TextView) rootView.findViewById(R.id.tvOrdersNumber);
        customersNumberView = (TextView) rootView.findViewById(R.id.tvCustomersNumber);
        productsNumberView = (TextView) rootView.findViewById(R.id.tvProductsNumber);
        // All four tile containers share onClick, which dispatches on the view id.
        rootView.findViewById(R.id.tvTotalRevenue_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tvOrdersNumber_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tvCustomersNumber_layout).setOnClickListener(this);
        rootView.findViewById(R.id.tvProductsNumber_layout).setOnClickListener(this);

        chart = (LineChart) rootView.findViewById(R.id.chart1);
        averageLayout = (LinearLayout) rootView.findViewById(R.id.average_layout);
        statusTotalsLayout = (LinearLayout) rootView.findViewById(R.id.totals_by_status_view);

        // Called only for its side effects after the fields are bound; its return value is ignored
        // and this fragment's rootView is returned.
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    /**
     * Runs each time the fragment is shown again, for example when another fragment on top is
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((ParentActivity)getActivity()).drawerMenu.setCheckedItem(R.id.item_dashboard);
            // When reloadIfAccountChanged returns false, onFilterChanged runs in its place, so the
            // data is refreshed either way.
            if (!presenter.reloadIfAccountChanged()) {
                presenter.onFilterChanged();
            }
            // In two-pane mode the header title is refreshed, since the current connection may
            // have changed while the fragment was hidden.
            if (MainApp.getInstance().isTwoPane() && MainApp.getInstance().getCurrentConnection() != null) {
                ((TextView) rootView.findViewById(R.id.dashboard_connection_title))
                        .setText(MainApp.getInstance().getCurrentConnection().storeTitle);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter is created and its filters restored before super.onViewCreated, so they
        // exist when the base class runs.
        presenter = new StoreStatsPresenter(this);
        presenter.restoreFilters();

        super.onViewCreated(view, savedInstanceState);

        // In two-pane mode the activity keeps a reference to this fragment's title view as its
        // header title.
        if (MainApp.getInstance().isTwoPane() && MainApp.getInstance().getCurrentConnection() != null) {
            ((ParentActivity) getActivity()).headerTitleView = (TextView) rootView.findViewById(R.id.dashboard_connection_title);
            ((ParentActivity) getActivity()).headerTitleView.setText(MainApp.getInstance().getCurrentConnection().storeTitle);
        }

        // Only one-pane mode uses the support action bar title; in both modes the dashboard drawer
        // item is checked.
        if (!MainApp.getInstance().isTwoPane()) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_dashboard));
        }
        ((ParentActivity)getActivity()).drawerMenu.setCheckedItem(R.id.item_dashboard);

    }

    /**
     * Clears only the status cards.
     */
    @Override
    public void hideLoading2() {
        statusTotalsLayout.removeAllViews();
    }

    /**
     * Builds the whole chart from a data_graphs object. It expects "orders" and "customers" arrays
     * of [timestamp, value] pairs matched by index: orders go on the right axis with currency
     * labels, and customers go on the left axis with integer labels.
     */
    @Override public void showStats(JSONObject caller) {
        // A null object leaves the chart as it was, including any earlier data.
        if (caller == null) {
            return;
        }

        int color_customer = ContextCompat.getColor(getActivity(), R.color.char_customers_line);
        int color_order = ContextCompat.getColor(getActivity(), R.color.char_orders_line);

        chart.setOnChartGestureListener(this);
        chart.setDescription("");
        chart.setNoDataTextDescription(getActivity().getResources().getString(R.string.no_data_for_the_chart));

        chart.setDrawGridBackground(false);
        // enable touch gestures
        chart.setTouchEnabled(true);
        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setHighlightPerDragEnabled(true);
        chart.setSelected(true);
        chart.setExtraBottomOffset(15f);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);

        // set the marker to the chart
        chart.setMarkerView(mv);
        chart.getLegend().setEnabled(false);

        // When both keys are present, currency_symbol wins because it is read second; when neither
        // is present the symbol stays empty.
        String currencySymbol = "";
        ArrayList<Entry> customerEntries = new ArrayList<>();
        ArrayList<Entry> orderEntries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();

        float max_order = 0f;
        float max_customer = 0f;
        try {
            // If either array is missing, the outer catch skips the loop and the chart is built
            // with empty series.
            JSONArray orders = caller.getJSONArray("orders");
            JSONArray customers = caller.getJSONArray("customers");
            if (caller.has("currency_sign")) {
                currencySymbol = caller.getString("currency_sign");
            }
            if (caller.has("currency_symbol")) {
                currencySymbol = caller.getString("currency_symbol");
            }
            // The orders array sets the point count, and customers is read at the same index. A
            // shorter customers array throws at that index, and the inner catch stops the loop
            // there.
            int size = orders.length();
            final SimpleDateFormat format = new SimpleDateFormat("MMM dd");
            for (int index = 0; index < size; index++) {
                JSONArray order_entry = (JSONArray)orders.get(index);
                float value;
                try {
                    // Commas become dots and any parenthesized suffix is cut off. For example,
                    // "12,50 (3)" becomes "12.50 (3)", then "12.50", then 12.5; "8.00(2)" is cut
                    // by the second split to "8.00".
                    String str = order_entry.get(1).toString().replaceAll(",", ".");
                    String[] parts = str.split(" \\(");
                    if ((parts.length > 1) && (parts[0] != null)) {
                        str = parts[0];
                    }
                    String[] parts2 = str.split("\\(");
                    if ((parts2.length > 1) && (parts2[0] != null)) {
                        str = parts2[0];
                    }
                    try {
                        // A string that still does not parse is logged and plotted as 0, keeping
                        // the index sequence unbroken.
                        value = Float.valueOf(str);
                    } catch (NumberFormatException error) {
                        timber.log.Timber.e(error);
                        value = 0f;
                    }
                    orderEntries.add(new Entry(value, index));
                    // Both maxima start at 0, so negative values never raise them, and all-zero
                    // data leaves them at 0.
                    if (value > max_order) {
                        max_order = value;
                    }
                    JSONArray customer_entry = (JSONArray)customers.get(index);
                    try {
                        // Customer values only get the comma-to-dot replacement; no parenthesized
                        // suffix is removed.
                        String custVal = customer_entry.get(1).toString().replaceAll(",", ".");
                        value = Float.valueOf(custVal);
                    } catch (NumberFormatException error) {
                        value = 0;
                        timber.log.Timber.e(error);
                    } catch (JSONException error) {
                        value = 0;
                        timber.log.Timber.e(error);
                    }
                    customerEntries.add(new Entry(value, index));
                    if (value > max_customer) {
                        max_customer = value;
                    }

                    long dateInMillis = 0;
                    try {
                        // Read through Double so numeric strings in decimal or exponent form are
                        // accepted. If parsing fails, the value stays 0 and the label shows the
                        // epoch date.
                        dateInMillis = Double.valueOf(order_entry.get(0).toString()).longValue();
                    } catch (NumberFormatException error) {
                        timber.log.Timber.e(error);
                    }

                    // The index always equals the current size here, so this appends one label per
                    // point.
                    labels.add(index, format.format(new Date(dateInMillis)));
                } catch (JSONException error) {
                    timber.log.Timber.e(error);
                    break;
                }
            }
        } catch (JSONException error) {
            timber.log.Timber.e(error);
        }

        // Adds headroom above the largest order value: ten_power is its integer digit count minus
        // 2, and half of 10 multiplied by 10^ten_power is added. For example, 4567.8 has 4 digits,
        // so ten_power is 2, the margin is 1000 and the axis max becomes 5067.8; 45 gives 50; 5
        // gives length - 2 = -1, the loop does not run, and the result is 10.
        int ten_power = ((int)max_order + "").length() - 2;
        int margin_right = 10;
        for (int i=0; i < ten_power; i++) {
            margin_right *= 10;
        }

        // Zero or negative maxima get no headroom, so an all-zero series leaves the axis max at 0.
        if (max_order > 0) {
            max_order += margin_right/2;
        }
        // Applies the same headroom rule to the customer series for the left axis.
        ten_power = ((int)max_customer + "").length() - 2;
        margin_right = 10;
        for (int i=0; i < ten_power; i++) {
            margin_right *= 10;
        }
        if (max_customer > 0) {
            max_customer += margin_right/2;
        }

        // X labels are the "MMM dd" strings built above, with one label per point index.
        XAxis xl = chart.getXAxis();
        xl.setTextSize(12f);
        xl.setTextColor(Color.GRAY);
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(true);
        xl.setSpaceBetweenLabels(3);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setDrawLabels(true);
        xl.setAvoidFirstLastClipping(true);

        // The left axis carries customers, uses the customer line color and shows whole numbers
        // through IntegerValueFormatter.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(color_customer);
        leftAxis.setAxisMaxValue(max_customer);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setStartAtZero(true);
        leftAxis.setDrawGridLines(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisLineColor(color_customer);
        leftAxis.setValueFormatter(new IntegerValueFormatter());

        // Customer data set, bound to the left axis. A value text size of 0 hides the per-point
        // numbers.
        LineDataSet set2 = new LineDataSet(customerEntries, "");
        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setValueTextSize(0f);
        set2.setLineWidth(1f);

        set2.setColor(color_customer);
        set2.setFillColor(color_customer);
        set2.setDrawCircles(false);
        set2.setFillAlpha(100);
        set2.setDrawCubic(true);
        set2.setDrawFilled(true);
        set2.setDrawCircleHole(false);
        set2.setDrawHighlightIndicators(true);
        set2.setHighlightEnabled(true);
        set2.setDrawHorizontalHighlightIndicator(true);

        // The right axis carries orders with currency labels. It is the only axis that draws grid
        // lines, and they are dashed.
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(color_order);
        rightAxis.setAxisMaxValue(max_order);
        rightAxis.setAxisMinValue(0f);
        rightAxis.setDrawGridLines(true);
        rightAxis.setGridColor(Color.LTGRAY);
        rightAxis.setStartAtZero(true);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        rightAxis.setAxisLineColor(color_order);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setValueFormatter(new CurrencyValueFormatter(currencySymbol));

        // Order data set, bound to the right axis. It shows a vertical highlight line, while the
        // customer set shows a horizontal one.
        LineDataSet set1 = new LineDataSet(orderEntries, "");
        set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        set1.setColor(color_order);
        set1.setLineWidth(1f);
        set1.setFillAlpha(100);
        set1.setDrawCircles(false);
        set1.setFillColor(color_order);
        set1.setDrawCircleHole(false);
        set1.setDrawFilled(true);
        set1.setDrawCubic(true);
        set1.setDrawHighlightIndicators(true);
        set1.setHighlightEnabled(true);
        set1.setDrawVerticalHighlightIndicator(true);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        dataSets.add(set2);

        // Labels and both sets line up by point index; the label count equals the number of loop
        // iterations that finished.
        LineData chartData = new LineData(labels, dataSets);
        chartData.setValueTextColor(Color.LTGRAY);
        chartData.setValueTextSize(0f);

        // set data
        chart.setData(chartData);
        // Animates the series left to right over 1300 ms.
        chart.animateX(1300, Easing.EasingOption.EaseInOutQuart);
    }

    /**
     * This screen has no list rows, so these list callbacks from the base view contract do
     * nothing.
     */
    @Override public void notifyLoadingRowAdded() {

    }

    @Override public void refreshList() {
    }

    @Override public void selectFirstItem() {

    }

    @Override public void notifyLoadingRowRemoved() {

    }

    /** Class is used to display localized currency sign. */
    public class CurrencyValueFormatter implements YAxisValueFormatter {

        /**
         * The pattern always shows two decimals with digit grouping; the grouping and decimal
         * symbols come from the default locale. For example, 1234.5 with "$" becomes "1,234.50 $"
         * in an English locale.
         */
        private DecimalFormat formatter;
        String currencySymbol;

        public CurrencyValueFormatter(String currencySymbol) {
            formatter = new DecimalFormat("###,###,###,##0.00");
            this.currencySymbol = currencySymbol;
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            // A space is always added, so an empty symbol leaves a trailing space.
            return formatter.format(value) + " " + currencySymbol;
        }
    }

    /** Class is used to visually correct the displayed values. */
    public class IntegerValueFormatter implements YAxisValueFormatter {

        public IntegerValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            // The cast truncates toward zero, so an axis value of 7.9 is shown as "7".
            return String.valueOf((int) value);
        }
    }
}
