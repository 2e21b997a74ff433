package com.tordabex.products.edit.presta.model;

import java.util.List;

// Type token describing a list of specific prices for serialization
class SpecificPriceListToken extends b.c.e.c.a_2<List<SpecificPrice>> {
    /**
     * Held reference to the product; the generic type comes from the superclass.
     */
    final ProductPresta product;

    SpecificPriceListToken(ProductPresta product) {
        this.product = product;
    }
}
