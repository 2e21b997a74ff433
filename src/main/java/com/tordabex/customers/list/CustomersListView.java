/*
 * A filterable view that can also set the customer count text.
 */
package com.tordabex.customers.list;

import com.tordabex.base2.FilterableView;

public interface CustomersListView extends FilterableView {

    void setCountText(String text);
}
