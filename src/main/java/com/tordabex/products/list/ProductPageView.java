/*
 * View contract for a filterable product page with description and image toggles.
 */
package com.tordabex.products.list;

import com.tordabex.base2.FilterableView;

public interface ProductPageView extends FilterableView {

    void setShowDescription(boolean value);

    void setShowImages(boolean value);
}
