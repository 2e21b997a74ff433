package com.tordabex.products.edit.presta.model;

import java.util.List;

// Type token describing a list of specific prices for serialization
class SpecificPriceListToken extends com.google.gson.reflect.TypeToken<List<SpecificPrice>> {
    /**
     * Held reference to the product; the generic type comes from the superclass.
     */
    final ProductPresta product;

    SpecificPriceListToken(ProductPresta product) {
        this.product = product;
    }
}
