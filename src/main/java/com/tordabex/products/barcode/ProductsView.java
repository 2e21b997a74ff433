/*
 * Adds setCount to FilterableView so the presenter can show the product total.
 */
package com.tordabex.products.barcode;

import com.tordabex.base2.FilterableView;

public interface ProductsView extends FilterableView {
    void setCount(String count);
}
