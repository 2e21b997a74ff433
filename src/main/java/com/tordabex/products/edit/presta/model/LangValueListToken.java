package com.tordabex.products.edit.presta.model;

import java.util.List;

// Type token describing a list of language values for serialization
class LangValueListToken extends com.google.gson.reflect.TypeToken<List<LangValue>> {
    /**
     * Held reference to the product; the generic type comes from the superclass.
     */
    final ProductPresta product;

    LangValueListToken(ProductPresta product) {
        this.product = product;
    }
}
