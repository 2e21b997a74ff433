/*
 * Contract that the presenter drives. It covers list metrics for paging, the sort, date preset,
 * date range and status dialogs, loading and list visibility, and the store name and date labels
 * shown above the list.
 */
package com.tordabex.base2;

import com.tordabex.base.BaseView;

public interface FilterableView extends BaseView {
    int getChildCount();

    int getFirstVisiblePosition();

    int getItemCount();

    void refreshList();

    void stopRefreshing();

    void showSortDialog();

    void dismissSortDialog();

    void showDateDialog();

    void dismissDateDialog();

    void notifyLoadingRowAdded();

    void showStatusFilter();

    void hideList();

    void showList();

    void showDateRange(long dateFromMillis, long dateToMillis);

    void showLoading();

    void hideLoading();

    void selectFirstItem();

    void notifyLoadingRowRemoved();

    void setConnectionName(String name);

    void setDateLabel(String label);
}
