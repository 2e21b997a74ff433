package com.tordabex.products.edit.presta.model;

import java.util.List;

// Type token describing a list of strings for serialization
class StringListToken extends com.google.gson.reflect.TypeToken<List<String>> {
    /**
     * Held reference to the product; the generic type comes from the superclass.
     */
    final ProductPresta product;

    StringListToken(ProductPresta product) {
        this.product = product;
    }
}
