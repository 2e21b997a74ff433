/*
 * Dashboard view contract that adds store totals, charts, summary cards, order-status totals and
 * an empty state to FilterableView; StoreStatsPresenter.resetView casts its view to this type.
 */
package com.tordabex.dashboard;

import com.tordabex.InfoCard;
import com.tordabex.base2.FilterableView;

import java.util.List;

import org.json.JSONObject;

interface StoreStatsView extends FilterableView {

    void setTotalOrders(String s);

    void clearCharts();

    void setTotalCustomers(String s);

    void setTotalProducts(String s);

    void setTotalRevenue(String s);

    void showStats(JSONObject obj);

    void showSummaryItems(List<InfoCard> items);

    void showOrderStatuses(List<OrderStatusTotalModel> statuses);

    void showEmptyState();

    void hideLoading2();
}
