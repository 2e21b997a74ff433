/*
 * Adds the count and total setters to the filterable view that the presenter drives.
 */
package com.tordabex.abandoned_carts.list;

import com.tordabex.base2.FilterableView;

interface CartListView extends FilterableView {

    void setCountText(String value);

    void setTotalText(String value);
}
