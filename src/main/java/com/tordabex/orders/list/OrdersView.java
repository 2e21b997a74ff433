/*
 * Declares the orders-screen calls that presenter code can make beyond FilterableView, such as
 * redrawing one row.
 */
package com.tordabex.orders.list;

import com.tordabex.base2.FilterableView;

public interface OrdersView extends FilterableView {
    void launchScanner();

    void setSearchQuery(String phrase);

    void setCountText(String totalOrders);

    void refreshItem(int position);

    void showToast(int stringId);

    void setTotalsSum(String fullDateRange);
}
